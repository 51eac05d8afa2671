package javax.microedition.media;

/**
 * A control a Player hands out, such as its VolumeControl.
 */
public interface Control {
}
