package com.sysavio.cms.portal.content.client.title.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * UI Info for a slide uploaded for a title.
 * 
 * 
 */
public class UIStillImage implements IsSerializable, ICopyable {

    /** The source type of the image. */
    ImageType type;

    /** The timeline position. */
    String timelinePosition;

    /** The image URI. */
    String imageURI;

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.cms.portal.content.client.title.model.ICopyable#
     * createCopy()
     */
    @Override
    public ICopyable createCopy() {
        // All three fields are an enum or Strings, which are immutable, so copying the references
        // gives a fully independent copy.
        final UIStillImage image = new UIStillImage();
        image.setImageURI(imageURI);
        image.setTimelinePosition(timelinePosition);
        image.setType(type);
        return image;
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
     * Gets the image uri.
     * 
     * @return the image URI
     */
    public String getImageURI() {
        return imageURI;
    }

    /**
     * Sets the image uri.
     * 
     * @param imageURI
     *            the new image URI
     */
    public void setImageURI(final String imageURI) {
        this.imageURI = imageURI;
    }

    /**
     * Gets the timeline position.
     * 
     * @return the timeline position
     */
    public String getTimelinePosition() {
        // The position is kept as the raw String and is never parsed or checked here.
        return timelinePosition;
    }

    /**
     * Sets the timeline position.
     * 
     * @param timelinePosition
     *            the new timeline position
     */
    public void setTimelinePosition(final String timelinePosition) {
        this.timelinePosition = timelinePosition;
    }

}
