package com.sysavio.cms.portal.content.client.title.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * UI side model to store metadata about video keyframes uploaded for a title
 * 
 * 
 */

public class UIKeyFrames implements IsSerializable, ICopyable {

    /** The source type of the images. */
    ImageType type;

    /** The total number key frames. */
    int totalNumberKeyFrames;

    /** The frames per second. */
    String framesPerSecond;

    /** The keyframes image URIs. */
    // list of file URIs for each keyFrame
    List<String> keyframesImageURIs = new ArrayList<String>();

    /* (non-Javadoc)
     * @see com.sysavio.cms.portal.content.client.title.model.ICopyable#
     * createCopy()
     */
    @Override
    public ICopyable createCopy() {
        // The copy gets its own URI list, so adding or removing entries on it leaves this
        // instance's list unchanged. The URI strings themselves are shared, which is harmless
        // because String is immutable.
        final UIKeyFrames keyframes = new UIKeyFrames();
        keyframes.setType(type);
        keyframes.setFramesPerSecond(framesPerSecond);
        keyframes.setTotalNumberKeyFrames(totalNumberKeyFrames);
        // The URIs are added one by one into the copy's fresh list rather than passed to
        // setKeyframesImageURIs, which would make both objects share one list.
        for (final String fileURI : keyframesImageURIs) {
            keyframes.getKeyframesImageURIs().add(fileURI);
        }
        return keyframes;
    }

    /**
     * Gets the type.
     * 
     * @return the type
     */
    public ImageType getType() {
        return type;
    }

    /**
     * Sets the type.
     * 
     * @param type
     *            the new type
     */
    public void setType(final ImageType type) {
        this.type = type;
    }

    /**
     * Gets the total number key frames.
     * 
     * @return the total number key frames
     */
    public int getTotalNumberKeyFrames() {
        return totalNumberKeyFrames;
    }

    /**
     * Sets the total number key frames.
     * 
     * @param totalNumberKeyFrames
     *            the new total number key frames
     */
    public void setTotalNumberKeyFrames(final int totalNumberKeyFrames) {
        this.totalNumberKeyFrames = totalNumberKeyFrames;
    }

    /**
     * Gets the keyframes image URIs.
     * 
     * @return the keyframes image URIs
     */
    public List<String> getKeyframesImageURIs() {
        // This returns the live list, not a snapshot, so callers that add to it change this
        // object.
        return keyframesImageURIs;
    }

    /**
     * Sets the keyframes image URIs.
     * 
     * @param keyframesImageURIs
     *            the new keyframes image URIs
     */
    public void setKeyframesImageURIs(final List<String> keyframesImageURIs) {
        // The list is stored as given. A null here makes createCopy throw NullPointerException
        // when it iterates the URIs.
        this.keyframesImageURIs = keyframesImageURIs;
    }

    /**
     * Gets the frames per second.
     * 
     * @return the frames per second
     */
    public String getFramesPerSecond() {
        return framesPerSecond;
    }

    /**
     * Sets the frames per second.
     * 
     * @param framesPerSecond
     *            the new frames per second
     */
    public void setFramesPerSecond(final String framesPerSecond) {
        this.framesPerSecond = framesPerSecond;
    }

}
