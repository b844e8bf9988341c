package courseware.jfcdep;

import courseware.util.ParamList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

//=====================================================================
// A pluggable courseware module.
public interface CourseWare {
public void setOwner(CourseWare parent);

public CourseWare getOwner();

// Where a courseware lives:
public Container getContainer();

public Container getContentPane();

public void setContentPane(Container a);

public void addComponent(String name, Component c); // AWT-compatible

public Component addComponent(Component c); // AWT-compatible

public void setBackground(Color color);

public void setForeground(Color color);

public void init();

public void bindParams(ParamList paramList); // Tell us about parameters...

public void start();

public void stop();

public void clear();

/**
 * Declared public so callers can invoke it directly. It also overrides Object.finalize, which the
 * garbage collector may call.
 */
public void finalize();

public java.awt.LayoutManager getLayout();

/**
 * Same signature as java.awt.Container.add, so a Container subclass satisfies it without extra
 * code.
 */
public java.awt.Component add (java.awt.Component component);

public java.awt.Component add (String name,
			       java.awt.Component component);

public Param getParam(String name);

// ======================================================================
/** Passes a comment to the module. */
public void comment(String s);

/** Invokes a named module method. */
public void moduleMethod(String methodName);

/** Invokes a named module method with an argument string. */
public void moduleMethodArgs(String methodName, String argString);

// =====================================================================
public void doLayout();

}
