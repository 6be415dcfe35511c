package com.sysavio.cms.portal.content.client.services.title;

/**
 * Pitches the selected titles to the bottom of the terrestrial queue of a tracking site.
 */
public class TerrestrialPitchBottom extends PitchScheduleService
{
    public TerrestrialPitchBottom()
    {
        super(TERRESTRIAL_QUEUE, BOTTOM);
    }

    @Override
    public String getName()
    {
        return displayConstants.terrestrialPitchBottomServiceName();
    }
}
