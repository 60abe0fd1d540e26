/*
 * Immutable holder for one image entry: its name, the row id used to build its media URL, and its
 * pixel width and height.
 */
package solvitix.parts;

public final class ImageInfo {
    public ImageInfo(String name, Object rowId, int width, int height) {
        this.name = name;
        this.rowId = rowId;
        this.width = width;
        this.height = height;
        }
    
    public final String name;
    public final Object rowId;
    public final int width;
    public final int height;
    }
