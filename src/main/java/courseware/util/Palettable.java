package courseware.util;

/** Marks a class that holds a collection of colors, such as Palette. */
public interface Palettable {
}
