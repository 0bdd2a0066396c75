/*
 * Reports width, height and rotation as integers; implementations supply the values.
 */
package app.render;

public interface VideoFormat {

    int getWidth();

    int getHeight();

    int getRotation();

}
