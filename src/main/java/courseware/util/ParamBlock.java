package courseware.util;

import courseware.jfcdep.Param;

import java.util.Vector;

/** a class useful to Param statement interpreters, to combine
 * a parameter list and an associated scope context into a single structure
 * that can be put in a Vector.
 */

class ParamBlock{
  /**
   * Scope context for labels declared against params.
   */
  ParamList params;
  BlockContext context;
  /**
   * superContext chains the new context to src.context. copyParams deep-clones src.params under
   * the new name. src must be non-null when either flag is set. Only the non-copy path gives the
   * context a fresh labels Vector.
   */
  public ParamBlock(String name, ParamBlock src, boolean copyParams, boolean superContext) throws ParameterFileFormatException
  {
    if(superContext)
    {
       context = new BlockContext(src.context);
    }
    else context = new BlockContext(null);
    if(copyParams)
    {
      params = (ParamList) src.params.cloneRecursive();
      params.name = name;
    }
    else
    {
     params = new ParamList(name);
     context.labels = new Vector();
    }
  }
  public Param copyIn(ParamBlock insertSource) throws ParameterFileFormatException
  { // for now, taken not from paramBlock context, WHICH ISN'T SURE THE OLD PARAM
    // NEEDN'T BE THEIRS SOMEWHERE IN A SUBLIST, RENDERING THE CONTEXT USELESS.
    // BUT THEN LABELABLE-ness MUST BE MARKED ON CREATION OF THE PARAMS....
    // OR LABELING MUST BE PASSED ALONG WITH INSERT... PROBLEM IS, THEN THERE IS
    // NO WAY TO STORE THAT LABELING INTO PARAMS, FOR RE-INSERT INTO GRAPH...
    // OK, THIS STUFF ALL WORKS IF LABELABLE FLAGS ARE SET ON THE FLY,
    // AND SUBLIST DECLARATIONS ARE DELT WITH CORRECTLY!!!
     if(insertSource == null)
     {
       throw new ParameterFileFormatException("Non-existant insertList.");
     }
     // Cloned so the inserted Params are not shared with insertSource. Labels are still looked up
     // through the source context.
     ParamList insertList = (ParamList) insertSource.params.cloneRecursive();
     Param first = null;
     context.copyIn(insertSource.context, true);
     // An empty insert list still merges the source context before returning null.
     if(insertList.size() == 0) return null;
     for(int i=0; i<insertList.size(); i++)
      {
       Param p = insertList.getElement(i);
       params.add(p);
       if(first == null) first = p;
       String s = insertSource.context.getLabel(p);
       if(s != null)
       {
         addLabel(s, p, params );
       }
       if(p instanceof ParamList)
       { // check sublist elements
         checkLabelsBelow((ParamList) p, insertSource.context); // must be source context,
         // since copied vector is not registered by source context
       }
      }
      return first;
  }
  private void checkLabelsBelow(ParamList plist, BlockContext myCon) throws ParameterFileFormatException
  {
    for(int j=0; j<plist.size(); j++)
    {
      Param p2 = plist.getElement(j);
      String s2 = myCon.getLabel(p2);
      if(s2 != null)
      {
        addLabel(s2, p2, params );
      }
      if(p2 instanceof ParamList)
      {
        checkLabelsBelow((ParamList) p2, myCon);
      }
     }
  }

  /**
   * If name is already declared, the earlier labelled Param is found in params and replaced by
   * paramToLabel, and a later copy of paramToLabel in newList is removed. Otherwise a new
   * declaration is recorded.
   */
  public void addLabel(String name, Param paramToLabel, ParamList newList) throws ParameterFileFormatException
  { // search context for target match to the label in the copied elements of insertList.
    CorlDeclare cd;
    Param p = null;
    cd = BlockContext.getDec(name, context.labels);
    if(cd != null) p = (Param) cd.value;
    if(p != null)
    {
      ParamList resolvedList = (ParamList) params.find(p, false, true);
      if(resolvedList != null)
      {
        int resolutionIdx = -1;
        for(int k=0; k<resolvedList.size(); k++)
        {
           Param kth = (Param) resolvedList.getElement(k);
           if(kth instanceof ParamList && p instanceof ParamList)
           {
             if(((ParamList) kth).equals((ParamList) p))
             {
               resolvedList.setElement(k,paramToLabel);
               // When the match lies in newList itself, removal starts after it. For k=3 the
               // search starts at 4, so the slot just replaced is kept.
               resolutionIdx = (resolvedList == newList ? k+1 : 0);
             }
           }
           else if(kth.equals(p))
	   {
             resolvedList.setElement(k,paramToLabel);
             resolutionIdx = (resolvedList == newList ? k+1 : 0);
	   }
           if(resolutionIdx >= 0)
           { // remove the later duplicate of the labelled param
	     for(int del=resolutionIdx; del<newList.size(); del++)
	     {
	       Param p3 = newList.getElement(del);
	       if(p3.equals(paramToLabel))
	       {
	          newList.removeElement(del);
	          break;
	       }
	     }
             break; // outta loop
           }
         }
       }
     else throw new ParameterFileFormatException("Labelling screwup");
     }
    else
    context.labels.addElement(new CorlDeclare(name, paramToLabel, 1));
  }

  /**
   * First block whose list name equals listName exactly, or null.
   */
  public static ParamBlock findInVector(Vector v, String listName)
  {
    ParamBlock pb;
    for(int i=0; i<v.size(); i++)
    {
       pb = (ParamBlock) v.elementAt(i);
       if (pb.params.name.equals(listName)) return pb;
    }
    return null;
  }
}
