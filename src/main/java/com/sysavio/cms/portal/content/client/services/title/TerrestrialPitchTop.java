package com.sysavio.cms.portal.content.client.services.title;

/**
 * Pitches the selected titles to the top of the terrestrial queue of a tracking site.
 */
public class TerrestrialPitchTop extends PitchScheduleService
{
    public TerrestrialPitchTop()
    {
        super(TERRESTRIAL_QUEUE, TOP);
    }

    @Override
    public String getName()
    {
        return displayConstants.terrestrialPitchTopServiceName();
    }
}
