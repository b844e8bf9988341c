package courseware.util;

import courseware.jfcdep.CWGlobals;
import courseware.jfcdep.CourseWare;
import courseware.jfcdep.CourseWareApplet;
import courseware.jfcdep.Param;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/*

	Built ParamBlocks:
	There are many kinds of parameter lists:
		-- public and private variants.
		-- block-level and scenario level
		-- system-level and user level
		
	They are built up and executed during the 
	parse process.  Then, they are discarded.
	The end product is the public saved params
	(and scenarios!) retained throughout the run.
	There is also a private list of GLOBALS retained
	throughout the run.

	____At Parse time____
	A context is maintained by the parse process, s.t. variables may be declared
	(and named) and assignment may be made through any object method in the
	scope of the parse process.


	***Inserted PARAMLIST's are
	****COPIES** of the named list.

*/

	public class ParamMgr  {

	// The global and all block param lists are maintained to build a "Parameters"
	// menu of, one for each scenario in the .cw file.
	// the current scenario is maintained for recall in Std/Msg
	//

	private ParamBlock globals;
	private Vector blocks;		// All blocks of all levels
	private Vector scenarios;
	static ParamBlock buildingBlock;
	public  static String curScenario;
	public static boolean DEBUGON = false;	// Debugging switch
	private ParamList currentPublicList = null;		// public--for save/restore.

	private Method setScenarioMethod;		// for scenario buttons


	// keywords, includes paramtypes for parsing
	//
	private static final String globalsKeyword = "GLOBALS";	
	private static final String scenarioKeyword = "SCENARIO";
	private static final String paramListKeyword = "PARAMLIST";
	private static final String javaParamKeyword = "JAVAPARAM";
	private static final String insertListKeyword = "INSERTLIST";
	private static final String immediateKeyword = "IMMEDIATE";
	private static final String insertFileKeyword = "INSERTFILE";

	private static final int NORMALPARAM = 0;
	private static final int JAVAPARAM = 1;
	private static final int INSERTLIST = 2;
	private static final int IMMEDIATEPARAM = 3;

	private static final String newKeyword = "NEW";
	private static final String falseKeyword = "FALSE";
	private static final String trueKeyword = "TRUE";
	private static final String nullKeyword = "NULL";
	private static final String paramVerboseKeyword =  "PARAMVERBOSE";


	/**
	The CWApplet object that contains this ParamMgr object.

	@see ParamMgr#ParamMgr
	*/
	static CourseWare CWA;
	static Class CWAClass;
	private URL url;
	private boolean verboseFlag = false;
	private Hashtable hashFound;		// classes that can be found
	private Hashtable hashNotFound;		// classes that cannot
				

	//
	// constants for error reporting
	//
	private static final String MALSCENE =
			"Malformed Scenario--expected 'Scenario(\"name\")'";
	private static final String MALINSERT =
			"Malformed insertFile--expected 'insertFile(\"filename\")'";
	private static final String EXPECTED = "expected ";
	private static final String NOTALLOWED = "not allowed ";
	private static final String LABELNOTALLOWED = "Label not allowed ";
	private static final String PARAMNAMENOTALLOWED = "Parameter name not allowed ";
	private static final String CLASSNOTFOUND = "Class not found ";
	private static final String EXPECTEDJAVAPARAM = 
		"expected javaParam(\"s1\", \"s2\")";
	private static final String EXPECTEDINSERTLIST =
		"expected insertList(\"paramListName\")";
	private static final String METHODNOTFOUND = "Method not found";
	private static final String BADNEWOBJECT = "Malformed object assignment";
	//
	// retained by parse--a device to eliminate the need to pass in the StreamTokenizer
	// many times.
	//
	private StreamTokenizer stok;	
	private URL saveURL;

	//
	// "current status in file", maintained during parsing
	//
	private static final int STATUS_OUTOFBLOCK = 0;
	private static final int STATUS_INGLOBALS = 1;
	private static final int STATUS_INBLOCKPARAMS = 2;
	private static final int STATUS_INSCENARIO = 3;

	private int statusInWhat;		// maintained at parse time
	private Object[] properValues;	// the newly matched arg list.
	
	/**
	Reset the parse state.
	*/

	private void init()
	{
		hashFound = new Hashtable();  hashNotFound = new Hashtable();	// no substantial storage allocated yet

		try {
			globals = new ParamBlock("GLOBALS", null, false, false);
		}
		catch (Exception e) {}

		scenarios = new Vector(5, 5);	blocks = new Vector(5, 5);
		currentPublicList = null;
		buildingBlock = null;
		// setScenario(String) is looked up here for the scenario buttons. If the lookup fails, the
		// field stays null.
		try {
			setScenarioMethod = getClass().getMethod("setScenario", String.class);
		} catch (Exception e) {		// catches misspelling, etc. s.t. setScenario is gone.
		}
	}

	private void cleanup()
	{
		if (hashFound != null)
			hashFound.clear();
		hashFound = null;
		if (hashNotFound != null)
			hashNotFound.clear();	hashNotFound = null;
		// stok = null removes much storage.!!!
		stok = null;
		for (int i = 0; i < scenarios.size(); i++)
			((ParamBlock)scenarios.elementAt(i)).context = null; 
	}

	/** 
	Constructor.  Provides storage for the Param's and ParamLists that would be
	referred to by most component objects in the applet. 
	This constructor parses its own relative URL to get the global and first scenario of parameters.

	@param url the URL for the CW file.
	@param ware the CourseWare that is loading this ParamMgr
	*/
	public ParamMgr(URL url, CourseWare ware) throws ParameterFileFormatException
	{
		this.url = url;
		CWA = ware;
		if (CWA != null)
			CWAClass = CWA.getClass();
		if (ware instanceof Applet)
			Param.applet = (Applet) ware;	// for classical applets
		init();

		parse(url);
		// With no scenarios the globals list itself becomes current. Otherwise the current list is
		// the cloneRecursive result of scenario 0, as setScenario also does.
		if (scenarios.size() == 0)
			currentPublicList = globals.params;
		else
			currentPublicList = (ParamList)((ParamBlock)scenarios.elementAt(0)).params.cloneRecursive();
		// cleanup must follow parse and the choice of the current list. It drops the parse-time
		// caches, the tokenizer and the scenario contexts that hold declared variables.
		cleanup();
		if (verboseFlag)
			masterListDump();
		MemCleaner.cleanup();
	}

	/**
	generate the "Parameters" pulldown menu	
	*/

	public ExecButton makeScenarioButton(String prompt)
	{
		//
		// create execButtons that invoke the
		// setScenario method, corresponding to the "Scenario1", "Scenario2" ...
		// parameter list names.
		//
		ParamList subMenu;
		// Each entry calls setScenario with its scenario's name through setScenarioMethod, which
		// init looks up by reflection.
		subMenu = new ParamList("Scenarios");
		for (int i = 0; i < scenarios.size(); i++)
			subMenu.add(makeScenarioExecParam(((ParamBlock)scenarios.elementAt(i)).params));
		return new ExecButton(prompt, subMenu, 3);
	}

	/**
	generate the scenario pulldown menu	
	*/
	public String[] makeScenarioList()
	{
		String[] scenarioList = new String[scenarios.size()];


		// Needs at least one scenario, since elementAt(0) throws ArrayIndexOutOfBoundsException
		// when there are none. This also sets curScenario to the first scenario's name.
		curScenario = ((ParamBlock)scenarios.elementAt(0)).params.name;

		//
		// collect the "Scenario1", "Scenario2" ...
		// parameter list names.
		// 
		for (int i = 0; i < scenarios.size(); i++) 
			scenarioList[i] = ((ParamBlock)scenarios.elementAt(i)).params.name;
			
		return scenarioList;
	}
	/**
	generate a scenario button for the test in a ParamList	
	*/


	private ExecParam makeScenarioExecParam(Param p)
	{
		return new ExecParam(p.name, new Object[] { p.name }, this, setScenarioMethod);
	}

	/**
	publish a scenario on an ExecButton "Scenario" pulldown, and resets the scenario parameter list.
	*/
	public void setScenario(String scenarioName)
	{
		// An unknown name leaves no current list, so getParameter returns null until another
		// scenario is set. The CourseWare is then stopped and started again.
		curScenario = scenarioName;
		ParamBlock b = ParamBlock.findInVector(scenarios, scenarioName);
		if (b == null)
			currentPublicList = null;
		else
			currentPublicList = (ParamList)b.params.cloneRecursive();
		CWA.stop();
		CWA.start();
		if (CWA instanceof CourseWareApplet) 
			CWGlobals.getCWAdapter((Applet)CWA).tally("Scenario", 1);
	}

	/**
	Return the public parameters as a linked list of Param objects with or without labels
	@param name reference name of the parameter needed
	@return the public Param object with the requested reference name or null if it was not found
	@see Param
	*/
	public Param getParameter(String name)
	{
		return (currentPublicList == null ? null : currentPublicList.find(name, false));
	}

	/**
	Return the public parameters as a ParamList object
	@return the public parameters as a parameter list
	@see ParamList
	*/
	public ParamList getParameters()
	{
		return currentPublicList;
	}
	/**
	Get the number of different sets (scenarios) of public
	parameters
	@return the number of different scenarios this applet has
	*/
	public int getNumScenarios()
	{
		return scenarios.size();
	}
	/**
	Get a public scenario parameter list.
	@param i the index of the requested parameter list
	*/
	private ParamBlock getScenarioBlock(int i)
	{
		return (ParamBlock)scenarios.elementAt(i);
	}

	/** 
	Find the Frame that holds the CourseWare container.
	*/
	public static Frame getMasterFrame()
	{
		// CWA stays null until the constructor has stored it.
		if (CWA == null)
			return null;	// while ParamMgr in init.
		// 	else ...
		Container c = CWA.getContainer();
		while (c != null)
		{
			if (c instanceof Frame)
				return ((Frame)c);
			c = c.getParent();
		}
		return null;
	}

	public static Frame getParentFrame(Component me)
	{
		Container c = me.getParent();
		while (c != null)
		{
			if (c instanceof Frame)
				return ((Frame)c);
			c = c.getParent();
		}
		return null;
	}
	
	//
	// This stuff is the parser.
	//

	/**
	parse the parameter file at the given URL
	@param url the parameter file
	*/

	private void parse(URL url) throws ParameterFileFormatException
	{
		saveURL = url;
		InputStreamReader reader;
		try {
			stok = new StreamTokenizer(reader = new InputStreamReader(url.openStream()));
		}
		catch (Exception e)
		{
			throw parseError(e.getMessage());
		}

		// These characters become single-character tokens. The ranges ':'..';' and '('..')' each
		// cover just two adjacent characters. Under the default number parsing '.' stays a numeric
		// character, so a word such as obj.method is read as one word token, and numbers arrive as
		// doubles in nval.
		stok.ordinaryChar('{');
		stok.ordinaryChar('}');
		stok.ordinaryChars(':',';');
		stok.ordinaryChar(',');
		stok.ordinaryChars('(', ')');
		stok.ordinaryChar('=');
		stok.slashSlashComments(true);
		stok.eolIsSignificant(false);
		try {
			readParam(null);    // read globals and scenarios
		} finally {
			try { reader.close(); } catch (IOException e) {}
		}
		stok = null;			// release the memory
	}

	void onedump(String name, ParamBlock pb)
	{
		if (pb == null)
			System.err.println(name + " is a null list");
		System.err.println("\n" + name + ":");
		pb.params.debugList();
	}

	public void masterListDump()
	{
		verboseFlag = false;
		
		onedump("Globals", globals);
		if (blocks != null)
			for (int i = 0; i < blocks.size(); i++)
				onedump("BlockParams", (ParamBlock)blocks.elementAt(i));
		if (scenarios != null)
			for (int i = 0; i < scenarios.size(); i++)
				onedump("Scenario", (ParamBlock)scenarios.elementAt(i));
		if (currentPublicList != null)
		{
			System.out.println("\n\nCurrent Scenario:");
			currentPublicList.debugList();
		}
		verboseFlag = true;
	}
	
	private boolean isDirective(StreamTokenizer stok)
	{
		// once given, the directive stays on for the rest of the parse
		return stokEquals(paramVerboseKeyword) && (verboseFlag = true);
	}

	private ParamList isScenarioList(String s, StreamTokenizer stok, String label)
		throws ParameterFileFormatException

	{
		// Handles SCENARIO("name") {. The new block is built with globals as parent and is added
		// to the scenario list before its syntax is checked, so the scenario order is the file
		// order.
		if (!strEquals(s, scenarioKeyword))	// SCENARIOKEYWORD
			return null;
		buildingBlock = new ParamBlock("", globals, true, true);
		scenarios.addElement(buildingBlock);
		statusInWhat = STATUS_INSCENARIO;
		if (stok.ttype == '(' && getNeeded('"', stok))
		{
			buildingBlock.params.name = stok.sval;
			if (getNeeded(')', stok) && getNeeded('{', stok))
			{
				if (label != null)
					throw parseError(LABELNOTALLOWED);
				return buildingBlock.params;
			}
		}
		throw parseError(MALSCENE);
	}

	/**
	 * Handles INSERTFILE("name"). The name is resolved against this file's URL and parsed by a
	 * nested ParamMgr, and only its scenarios are added here, not its globals or PARAMLIST blocks.
	 * It is only allowed outside any block, because the nested constructor calls init(), which
	 * resets the static buildingBlock to null.
	 */
	private boolean isInsertFile(String s, StreamTokenizer stok, String label)
		throws ParameterFileFormatException

	{
		if (!strEquals(s, insertFileKeyword))	// INSERTFILEKEYWORD
			return false;
		if (statusInWhat != STATUS_OUTOFBLOCK)
			throw parseError("Nesting " + NOTALLOWED);
		String fileName = null;
		if (stok.ttype == '(' && getNeeded('"', stok))
		{
			fileName = new String(stok.sval);
			if (getNeeded(')', stok) && getNeeded('{', stok) && label != null)
				throw parseError(LABELNOTALLOWED);
		}
		if (fileName == null)
			throw parseError(MALINSERT);
		try {
			URL u = new URL(url, fileName);
			ParamMgr pm = new ParamMgr(u, CWA);
			// An inserted file without scenarios is an error.
			if (pm.getNumScenarios() == 0)
			{
				throw parseError("inserted file had no scenarios--no effect!");
			}
			// else
			for (int i = 0; i < pm.getNumScenarios(); i++)
				scenarios.addElement(pm.getScenarioBlock(i));
				
			return true;
		}
		catch (MalformedURLException m)
		{
			throw parseError(m.getMessage());	// causes abort
		}
	}

	private ParamList isGlobalList(String s, StreamTokenizer stok, String label)
		throws ParameterFileFormatException

	{
		// Each GLOBALS block replaces globals. Scenarios and blocks that come after it are built
		// with the new one, and earlier ones were built with the old one.
		if (strEquals(s, globalsKeyword))		// GLOBALSKEYWORD
		{
			if (statusInWhat != STATUS_OUTOFBLOCK)
				throw parseError("Nesting " + NOTALLOWED);
			statusInWhat = STATUS_INGLOBALS;
			globals = new ParamBlock("GLOBALS", null, false, false);
			buildingBlock = globals;
			if (stok.ttype != '{')
				throw parseError(EXPECTED + "{.");
			if (label != null)
				throw parseError(LABELNOTALLOWED);
			return (globals.params);
		}
		return null;
	}

	private boolean stokEquals(String s)
	{
		return strEquals(stok.sval, s);
	}

	/**
	 * Only str is upper-cased, so keywords in the file match in any case, while the constants here
	 * must stay upper case.
	 */
	private boolean strEquals(String str, String str1)
	{
		return (new String(str).toUpperCase().equals(str1));
	}

	/**
	 * Consumes the next token only if it is c. Otherwise the token is pushed back so the next read
	 * sees it again. A read failure counts as no match.
	 */
	private boolean getNeeded(char c, StreamTokenizer st)
	{
		try {
			if (st.nextToken() == c)
				return true;
			st.pushBack();
			return false;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	// on entry, paramList is non-null if readParam has been recursively invoked to get a param list.
	// on exit, if return is non-null, it is a new paramList to be read values into.
	//
	private ParamList isParamList(String s, StreamTokenizer stok, ParamList paramList, String label) 
			throws ParameterFileFormatException
	{

		ParamList newPList;
		// Accepted forms are PARAMLIST {, PARAMLIST("name") { and PARAMLIST("name",
		// "Class.method") {. At top level the list starts a new block kept in blocks, where
		// INSERTLIST can find it by name. Inside another list it becomes a sublist of that list.
		if (!strEquals(s, paramListKeyword))		// PARAMLISTKEYWORD
			return null;		// regular param, building to be determined

		newPList = new ParamList();

		if (paramList == null)
		{
			buildingBlock = new ParamBlock("", globals, false, true);
			blocks.addElement(buildingBlock);
			newPList = buildingBlock.params;
			statusInWhat = STATUS_INBLOCKPARAMS;
		}
		else
		{
			newPList = new ParamList();
			paramList.add(newPList);
		}
			
		if (label != null)
			buildingBlock.addLabel(label, newPList, paramList);

		try {
			if (stok.ttype == '{')
				return newPList;
			if (stok.ttype == '(')
			{
				if (stok.nextToken() == '"')
				{
					newPList.name = stok.sval;
					if (stok.nextToken() == ',')
					{
						if (stok.nextToken() != '"')
							throw parseError(EXPECTED + "\"class.method\".");
						setClassAndMethod(newPList, stok.sval);
						stok.nextToken();
					}
				}
				if (stok.ttype == ')' && getNeeded('{', stok))
					return newPList;
			}
		}
		catch (Exception e)
		{
			throw parseError(e.getMessage());
		}
		throw parseError("Malformed ParamList.");
	}
	
	/** parse a new object variable */

	private void setObject(CorlDeclare dec, StreamTokenizer st) throws ParameterFileFormatException,
			InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException
	{
		// Parses the right side of "Type var = ...;". "NEW Class(args)" calls the first
		// constructor whose signature matches, tried in int-first order. Any other word must be
		// followed by a "var.method(args)" word whose method returns something assignable to the
		// declared type. Either way the result becomes the variable's target and type is set to 2.
		try {
			if (st.nextToken() != st.TT_WORD)	// assignment
				throw parseError(BADNEWOBJECT);
			if (stokEquals(newKeyword))
			{
				//
				// creating a new object by constructor
				//
				if (st.nextToken() != st.TT_WORD)
					throw parseError(BADNEWOBJECT);

				Class c;
				Constructor[] cons;
				Constructor con = null;
				Vector args;
				Object[] properVals = null;
				
				if ((c = lookupClass(st.sval)) == null)
					throw parseError(CLASSNOTFOUND + ", constructor ");

				cons = c.getConstructors();
				if (cons.length == 0)
					throw parseError(BADNEWOBJECT + ", constructor ");

				st.nextToken();	// next token is '('
				args = readArgList(st);

				sortIntsForward(cons);	// reorder constructors based on argument types, 
						// to minimize loss of precision and maximume accuracy in matching.
				for (int i = 0; i < cons.length; i++)
				{
					if ((properVals = signatureMatches(cons[i].getParameterTypes(), args)) != null)
					{
						con = cons[i];
						break;
					}

				}
				if (con == null)
					throw parseError(BADNEWOBJECT + ", constructor ");
				//
				// now we have the matching constructor for the args
				//
				try {
					dec.target = con.newInstance(properVals);		// the declared var gets set to this object
				}
				catch (InvocationTargetException e)
				{
					System.err.println(e);
					System.err.println(e.getTargetException());
					throw parseError(e.getMessage());
				}
				dec.type = 2;
				if (st.nextToken() != ';')
					throw parseError(BADNEWOBJECT);
				return;
			}	// NEWQ

			//
			// Here is the "return type, method, args, ->set" case
			//
			if (st.nextToken() == st.TT_WORD)
			{
			// the declared object (or class) whose method supplies the value
			
			String lhsName = classPart(st.sval);
			CorlDeclare lhsDec = BlockContext.getDec(lhsName, buildingBlock.context.classes);
			if (null == lhsDec)
				throw parseError(BADNEWOBJECT);
			Object lhsObject = lhsDec.target;
			
			String methodName = st.sval.substring(lhsName.length()+1, st.sval.length());
			st.nextToken();	// next token is '('
			Vector args = readArgList(st);	// the arglist

			Class c;
			c = (Class)lhsDec.value;
			Method[] meths;
			Method meth = null;
			Object[] properVals = null;
			meths = c.getMethods();
			Vector meths2 = new Vector(2, 2);
			for (int i = 0; i < meths.length; i++)
				if (meths[i].getName().equals(methodName))
					meths2.addElement(meths[i]);
					
			Method m;

			sortIntsForward(meths2);	// reorder methods with same name based on argument types, 
							// to minimize loss of precision and maximume accuracy in matching.

			for (int i = 0; i < meths2.size(); i++)
			{
				m = (Method)meths2.elementAt(i);
				properVals = signatureMatches(m.getParameterTypes(), args);
				if (properVals != null)
					if (((Class)dec.value).isAssignableFrom(m.getReturnType()))
					{
						meth = m;	break;
					}
			}

			if (meth == null)
			{
					throw parseError(BADNEWOBJECT);
			}
			// A variable declared without a value has a null target. A static method is then
			// invoked with the class as the receiver, which invoke ignores for static methods.
			if (lhsObject == null)
			{
				if (Modifier.isStatic(meth.getModifiers()))
					lhsObject = c;
				else
					throw parseError("Non-static method of uninstantiated class");
			}

			dec.target = meth.invoke(lhsObject, properVals);
			dec.type = 2;
			if (st.nextToken() != ';')
					throw parseError(BADNEWOBJECT);
		
			return;
			}
		}
		catch (IOException i)	{}
		throw parseError(BADNEWOBJECT);
	}

	/** parse a class variable, and possible assignment  */
	private void isDeclaration(String s, StreamTokenizer stok, String label)
		throws ParameterFileFormatException
	{

		// Parses "Class name[, name...] [= value];" after the class word. Each name is added to
		// the current block's context with type 0 before any value is read. A value applies only
		// to the name just before '=', and it ends the declaration. Any other token leads to an
		// error.
		Class c;
		
		if ((c = lookupClass(new String(s))) == null)
			throw parseError(CLASSNOTFOUND);
		
		try {
			while (true)
			{
				if (stok.ttype != stok.TT_WORD)	// assignment
					throw parseError("Missing word in declaration ");
				String str2 = new String(stok.sval);
				CorlDeclare dec;

				BlockContext bc = buildingBlock.context;
				bc.classes.addElement(dec = new CorlDeclare(str2, c, 0));
				int ch;
				if ((ch = stok.nextToken()) == stok.TT_WORD)
					break;
				else if (ch == ';')
					return;
				else if (ch == '=')
				{
					try {
						setObject(dec, stok);
						return;
					}
					catch (Exception e)
					{
						throw parseError(e.getMessage());
					}
				}
				else if (ch == ',')
				{
					if (stok.nextToken() != stok.TT_WORD)
						break;
				}
			}
		}
		catch (IOException e) {	
		}
		throw parseError(" ");
	}

	/**
	 * If the current word is followed by ':', it is a label: the label is returned and the
	 * tokenizer is left on the token after ':'. Otherwise this returns null with the following
	 * token already read and not pushed back. Callers then inspect stok.ttype as the token after
	 * the keyword, e.g. '(' or '{'.
	 */
	private String isLabel(StreamTokenizer stok) throws ParameterFileFormatException
	{

		String label;
		label = new String(stok.sval);
		try {
			if	(stok.nextToken() != ':')
			{	// not a label
				return null;
			}
			stok.nextToken();		// skip ':'
		}
		catch (IOException e)
		{
			throw parseError(" ");
		}
		
		return label;
	}

	/**
	 * Parses one statement. JavaParam("name", "value") needs exactly two strings.
	 * InsertList("block") copies a named top-level PARAMLIST block into the current block.
	 * Immediate(var.method(args)) runs at once and is not stored. Anything else must be
	 * var.method(args) on a declared variable; when it is not, null is returned and the caller
	 * treats the word as a declaration. An optional , "name" makes the param displayable and is
	 * refused for JavaParam and InsertList.
	 */
	private Param isStatement(String s, StreamTokenizer stok, 
							ParamList paramList, String label)	throws ParameterFileFormatException
	{

		// JavaParam(s1, s2)
		// InsertList(s2)
		// declaredClass.methodName(args)[, name];
		
		String s2 = new String(s);

		boolean isJavaParam = (isParamType(s2) == JAVAPARAM);
		boolean isInsertList = (isParamType(s2) == INSERTLIST);
		boolean isImmediate	= (isParamType(s2) == IMMEDIATEPARAM);

		String object = null, method = null;
		Class c = null;
		Object obj = null;
		Method m = null;
		Vector meths2 = null;

		if (isImmediate)	// get '(' and the proper param...
		{
			try {
				if (stok.nextToken() != stok.TT_WORD)
					throw parseError("Expected 'immediate(statement);' ");
				s2 = new String(stok.sval);		// the statement
				stok.nextToken();		// read '('
			}
			catch (Exception e2)
			{
				throw parseError("Expected 'immediate(statement);' ");
			}

		}


		if (!isJavaParam && !isInsertList)
		{

			object = classPart(s2);
			if (object == null)
				return null;
			method = s2.substring(object.length()+1, s2.length());

			//
			// Now need to know if s2 refers
			// to a declared name.
			//
	
			CorlDeclare dec = BlockContext.getDec(object, buildingBlock.context.classes);
			if (dec != null)
			{
				c = (Class)dec.value;
			}
			if (c == null)
				return null;	// not a var, maybe last item in a stmt seq.
				
			obj = dec.target;		// the declared object
			Method[] meths;
	
			meths = c.getMethods();

			meths2 = new Vector(2, 2);
			for (int i = 0; i < meths.length; i++)
			{
				if (meths[i].getName().equals(method))
					meths2.addElement(meths[i]);
			}
			if (meths2.size() == 0)
			{
				throw parseError("No such method.");
			}
		}
		Vector arglist = readArgList(stok);
		Param param;

		//
		// Symbol table--JAVAPARAM, INSERTLIST
		//
		if (isJavaParam)
		{
			if (arglist.size() != 2)
				throw parseError(EXPECTEDJAVAPARAM);
			for (int i = 0; i < 2; i++)
				if (arglist.elementAt(i).getClass() != String.class)
					throw parseError(EXPECTEDJAVAPARAM);

			param = new Param((String)arglist.elementAt(0), arglist.elementAt(1), null, null, false);
		}
		else if (isInsertList)
		{
			if (arglist.size() != 1)
				throw parseError(EXPECTEDINSERTLIST);
			Object o;
			if ((o = arglist.elementAt(0)).getClass() != String.class)
						throw parseError(EXPECTEDINSERTLIST);
			String ls = (String)o;				// name of list to insert
			ParamBlock pb  = ParamBlock.findInVector(blocks, ls);
			param = buildingBlock.copyIn(pb);
		}
		else if ((m = findMethod(meths2, arglist)) == null)
		{
				throw parseError(METHODNOTFOUND);
		}
		else
		{
				param = new Param("", properValues, c, m, false);
				param.owner = obj;
		}

// OK, so now param is a new empty param with signature set. 

		if (isImmediate)
			getNeeded(')', stok);
		
		// 
		// get optional local name
		// 
		if (getNeeded(',', stok))
		{
			try {
				if (stok.nextToken() != '"')
					throw parseError(EXPECTED + "\"string\"");
				if (isJavaParam || isInsertList)
					throw parseError(PARAMNAMENOTALLOWED);
				param.name = new String(stok.sval);
				param.displayable = true;
			}
			catch (Exception e)
			{
				throw parseError(" ");
			}
		}

		if (!getNeeded(';', stok))
			throw parseError(EXPECTED + ";");

		if (isImmediate) // special case, done--not added to params
		{
			try {
				param.apply();
			}
			catch (Exception e)		// catch blank error
			{
				throw parseError("Immediate execution failed");
			}
			return param;	// exit without adding to any lists
		}


		// InsertList results are not added to paramList here.
		if (!isInsertList)
			paramList.add(param);
		if (label != null)
			buildingBlock.addLabel(label, param, paramList);

		// Params whose owner class is the CourseWare class get the running CourseWare instance as
		// owner.
		if (param.ownerClass == CWAClass)
			param.owner = CWA;
		return param;
	}

	private Method findMethod(Vector meths, Vector arglist) throws ParameterFileFormatException
	{
		Method m = null;

		sortIntsForward(meths);	// reorder methods with same name based on argument types, 
							// to minimize loss of precision and maximume accuracy in matching.
		for (int i = 0; i < meths.size(); i++)
		{
			m = (Method)meths.elementAt(i);
			// properValues is a field. It holds the converted arguments of the match returned
			// here, and the caller reads it after this call, so no other match may run in between.
			if ((properValues = signatureMatches(m.getParameterTypes(), arglist)) != null)
			{
					return m;
			}
		}
		return null;
	}

	/**
	 * True when a has more int parameters than b. Other primitive types are not counted.
	 */
	private boolean moreIntsThan(Class[] a, Class[] b)
	{
		int cnt = 0, cnt2 = 0;
		for (int i = 0; i < a.length; i++)
			if (a[i] == Integer.TYPE)
				cnt++;
		for (int i = 0; i < b.length; i++)
			if (b[i] == Integer.TYPE)
				cnt2++;
		return (cnt > cnt2);
	}

	/**
	 * Any number converts to any primitive, so the first signature that matches wins. This puts
	 * signatures with more int parameters first. Given setX(int) and setX(double), a literal 2
	 * picks setX(int), and 2.5 also goes to setX(int), as 2. The exchange sort is not stable, so
	 * signatures with equal int counts may change order.
	 */
	private void sortIntsForward(Constructor[] c)
	{
		for (int i = 0; i < c.length-1; i++)
			for (int j = i+1; j < c.length; j++)
			{
				// bubble sort...
				if (moreIntsThan(c[j].getParameterTypes(), c[i].getParameterTypes()))
				{
					Constructor t;
					t = c[i]; c[i] = c[j]; c[j] = t;	
				}
			}				
	}
	/**
	 * Same ordering, for a Vector of Methods that share one name.
	 */
	private void sortIntsForward(Vector c)
	{
		for (int i = 0; i < c.size()-1; i++)
			for (int j = i+1; j < c.size(); j++)
			{
				// bubble sort...
				Method mi = (Method)c.elementAt(i);
				Method mj = (Method)c.elementAt(j);
				if (moreIntsThan(mj.getParameterTypes(), mi.getParameterTypes()))
				{
					c.setElementAt(mj, i); c.setElementAt(mi, j);	
				}
			}				
	}
	/**
	 * Matches parsed arguments against a parameter type list and returns the converted values, or
	 * null on any mismatch. The counts must be equal. A null argument fits any reference type but
	 * never a primitive. Every number arrives as a Double and is narrowed to the target primitive,
	 * so 3.7 passed to an int becomes 3. For a boolean, only a number whose int part is 1 gives
	 * true. TRUE and FALSE also fit an int parameter, as 1 and 0.
	 */
	private Object[] signatureMatches(Class[] types, Vector args) throws ParameterFileFormatException
	{
		int minint;
		Object o, vvalues[];

		minint = args.size();
		vvalues = new Object[minint];

		if (minint != types.length)
			return null;
		for (int i = 0; i < minint; i++)
		{
			o = args.elementAt(i);
			if (types[i].isPrimitive() || o != null) 
			{
				if (!types[i].isPrimitive() || !(o instanceof Double))
				{
					if (types[i] == String.class && (o instanceof String))
						vvalues[i] = new String((String)o);
					else if (types[i] == Boolean.TYPE && (o instanceof Boolean))
						vvalues[i] = o;
					else if (types[i] == Integer.TYPE && o instanceof Boolean)
					{
						if (((Boolean)o).booleanValue() == true)
							vvalues[i] = new Integer(1);
						else
							vvalues[i] = new Integer(0);
					}
					else if (types[i].isInstance(o))
						vvalues[i] = o;
					else
						return null;	// mismatch
				}
				else /* handle primitives */
				{
					boolean success = true;
					try {
						Double n = (Double)o;
						if (types[i] == Integer.TYPE)
							vvalues[i] = new Integer(n.intValue());
						if (types[i] == Boolean.TYPE)
							vvalues[i] = new Boolean(n.intValue() == 1);
						else if (types[i] == Byte.TYPE)
							vvalues[i] = new Byte(n.byteValue());
						else if (types[i] == Double.TYPE)
							vvalues[i] = n;
						else if (types[i] == Float.TYPE)
							vvalues[i] = new Float(n.floatValue());
						else if (types[i] == Long.TYPE)
							vvalues[i] = new Long(n.longValue());
						else if (types[i] == Short.TYPE)
							vvalues[i] = new Short(n.shortValue()); 
					}

					catch (Exception e)
					{
						success = false;
					}
					
					if (!success)
						return null;
				}
			}
			else	/* arg is null */
				vvalues[i] = null;
		}	// for
			
		return vvalues;
	}


	private void setClassAndMethod(ParamList param, String classAndMethod) throws ParameterFileFormatException
	{

		Class objClass;
		String obj;
		Class[] classes;
		int pt = classPart(classAndMethod).length();
		if (pt <= 0)
			throw parseError("Malformed class.method expression.");
		obj = classAndMethod.substring(0, pt);

		objClass = lookupClass(obj);
		if (objClass == null)
			throw parseError(CLASSNOTFOUND);

		param.ownerClass = objClass;

		// Only a public method with no parameters is looked up.
		classes = new Class[0];
		try {
			param.method = ( objClass.getMethod(classAndMethod.substring(pt+1, 
							classAndMethod.length()), classes));
		}
			catch (Exception e)
			{
				throw parseError(METHODNOTFOUND);
			}
	}	

	private int isParamType(String s)
	{
		if (strEquals(s, javaParamKeyword))
			return JAVAPARAM;
		if (strEquals(s, insertListKeyword))
			return INSERTLIST;
		if (strEquals(s, immediateKeyword))
			return IMMEDIATEPARAM;
		return NORMALPARAM;
	}	

	/**
	 * Builds the exception but does not throw it; callers throw it. While a file is being read,
	 * the message carries the tokenizer's line number.
	 */
	private ParameterFileFormatException parseError(String message)
	{
		if (verboseFlag)
		{
			System.out.println("\n\nParamVerbose dump on error:");
			masterListDump();
		}
		if (stok == null)
			return new ParameterFileFormatException (message 
				+ ", no file, in ParamMgr.parse(" + saveURL + ")");
		return new ParameterFileFormatException (message + " - line " + stok.lineno() 
				+ " in ParamMgr.parse(" + saveURL + ")");
	}

	/**
	 * Reads "(a, b, ...)" with the tokenizer on '('. Numbers become Double, TRUE and FALSE become
	 * Boolean, NULL becomes null, and quoted text becomes String. Any other word must name a
	 * declared variable with a non-null target, which is used as the value. "()" gives an empty
	 * list, and end of file returns what was read so far.
	 */
	private Vector readArgList(StreamTokenizer stok) throws ParameterFileFormatException
	{
		if (stok.ttype != '(')
			throw parseError(EXPECTED + "(");
		Vector v = new Vector(2, 2);
		try {
			int t;
			while ((t = stok.nextToken()) != StreamTokenizer.TT_EOF)
			{
				switch (t)
				{
				case StreamTokenizer.TT_NUMBER:
					v.addElement(new Double(stok.nval));
					break;
				case StreamTokenizer.TT_WORD:
					if (stokEquals(trueKeyword))
						v.addElement(new Boolean(true));
					else if (stokEquals(falseKeyword))
						v.addElement(new Boolean(false));
					else if (stokEquals(nullKeyword))
						v.addElement(null);
					else
					{
						Object o = null;
						CorlDeclare dec = BlockContext.getDec(stok.sval, buildingBlock.context.classes);
						if (null != dec)
							o = dec.target;
						if (o != null)
							v.addElement(o);
						else
						{
							throw parseError(CLASSNOTFOUND + stok.sval);
						}
					}
					break;
				case '"':
					v.addElement(new String(stok.sval));
					break;
				case ')':
					return v;
				default:
					throw parseError(EXPECTED + "(");
				}
				if (getNeeded(',', stok))
					continue;
				else if (getNeeded(')', stok))
					return v;
				else	// dangling ','
					throw parseError(EXPECTED + ")");
			}
			return v;
		}
		catch (IOException e)
		{
			throw parseError(EXPECTED + "(args)");
		}
	}

	/**
	 * Reads statements into addHere until '}' or end of file, recursing once for each nested list.
	 */
	private void readParam(ParamList addHere) throws ParameterFileFormatException
	{
	// recursive exit:
	//	We want to reassign any error or EOF condition to {}, 
	//	and stop parsing.
	//
		String str;
		int notEOF;
		String label;

		ParamList paramList = addHere;
		ParamList tmpList = null;
		
		boolean isAnotherParamBlock = false;

		try {
		while ((notEOF = stok.nextToken()) != StreamTokenizer.TT_EOF)
		{
			
			switch (notEOF)	// always valid
			{
				// Stray numbers and separators between statements are skipped.
				case StreamTokenizer.TT_NUMBER:
					break;
				case StreamTokenizer.TT_WORD:

					if (isDirective(stok))
						continue;
					str = new String(stok.sval);
					if ((label = isLabel(stok)) != null)	// a label precedes the statement
					{
						str = new String(stok.sval);	// label is skipped...
						stok.nextToken();			// advance past the statement word
					}
					if (isInsertFile(str, stok, label))
						continue;
					if ((tmpList = isGlobalList(str, stok, label)) == null)

						tmpList = isScenarioList(str, stok, label);
					if (tmpList != null)
						if (!isAnotherParamBlock)
								isAnotherParamBlock = true;

					if (tmpList == null)	// not "paramlist"
					{ 
						tmpList = isParamList(str, stok, paramList, label);
					}

					//
					// isAnotherParamBlock is true if it was transitioned by any list specifier, but false if starting first
					// block from addHere == null.
					//
					if (!isAnotherParamBlock && statusInWhat == STATUS_INBLOCKPARAMS)
						isAnotherParamBlock = true;

					//
					// A new list is read recursively; otherwise this is a statement
					// or a declaration.
					//
	
					if (tmpList != null)
					{
						readParam(tmpList);
						// a block opened at the top level is closed now
						if (addHere == null)
							statusInWhat = STATUS_OUTOFBLOCK;
						tmpList = null;
					}
					else
					{
	
						if (isStatement(str, stok, paramList, label) != null)
							;
						else	// otherwise it must be a variable declaration
							isDeclaration(str, stok, label);
					}

					break;
				case '{':
					continue;		// illegal syntax but ignored (please!)
				case '}':			// end readParam.
					if (isAnotherParamBlock)
						statusInWhat = STATUS_OUTOFBLOCK;
					return;
				case ',':
				case ':':
					break;
				case ';':
					break;

			}	// switch
		}	// while
		}	// try

		catch (IOException e) {
			System.err.println(e);
			throw parseError(" ");	// syntax error in file
		}
		if (isAnotherParamBlock)
			statusInWhat = STATUS_OUTOFBLOCK;
	}	// readParam()

	/**
	 * Returns everything before the last '.', or null when there is no '.'. Delimiters are
	 * returned as tokens, so "a.b.c" gives five tokens and the first three are joined into "a.b",
	 * while "obj.move" gives "obj". The part after the last dot is taken as a single method name.
	 */
	private String classPart(String str)
	{
		String token = "";
		StringTokenizer st1 = new StringTokenizer(str, ".", true);
		int n = st1.countTokens();
		if (n == 1)
			return null;	// misspelled class reference?
		for (int i = 0; i < n - 2; i++)	// assume method is a single word
			token += st1.nextToken();
		return token;
	}

	/** get a class from the string; first try to pick out variable;
		then looks for it by class name, caching the result.  */

	private Class lookupClass(String name)
	{ 
		// A declared variable name is tried before a class name, so a variable shadows a class of
		// the same name. Class.forName results are cached, failures too, so an unknown name is
		// tried only once per parse.
		Class c = null;
			
		CorlDeclare dec = BlockContext.getDec(name, buildingBlock.context.classes);
		if (dec != null)
			c = (Class)dec.value;
		if (c != null)
			return c;
		if (hashFound.containsKey(name))
			return (Class)hashFound.get(name);
		if (hashNotFound.containsKey(name))
			return null;
		try {
			c = Class.forName(name);
		}
		catch (Exception e)
		{
			c = null;
		}
		if (c == null)
			hashNotFound.put(name, "");
		else
			hashFound.put(name, c);
		return c;
	}
}
