package courseware.util;

import java.awt.Color;

/** A named color, the element that a Palette holds. Two with the same color and name are equal. */
public class ColorObj {

    public Color color;
    public String name;

    public ColorObj(Color color, String name) {
        this.color = color;
        this.name = name;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ColorObj)) {
            return false;
        }
        ColorObj other = (ColorObj) o;
        return java.util.Objects.equals(color, other.color) && java.util.Objects.equals(name, other.name);
    }

    public int hashCode() {
        return java.util.Objects.hash(color, name);
    }
}
