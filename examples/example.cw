// Parameters for examples/CourseWareHost.java, in the language that courseware.util.ParamMgr
// reads. GLOBALS hold what every scenario shares; each SCENARIO restarts the module with its own
// parameters. Here the two scenarios differ in the window's background scheme.
GLOBALS {
    JavaParam("moduleToRun", "courseware.jfcdep.CourseWareAdapter");
    courseware.jfcdep.CourseWareApplet applet;
}

SCENARIO("Blue and green") {
    JavaParam("scheme", "BlueGreen");
    applet.setBackground(2);
}

SCENARIO("Grey and white") {
    JavaParam("scheme", "GreyWhite");
    applet.setBackground(7);
}
