package com.sysavio.cms.portal.content.client.services.title;

/**
 * Pitches the selected titles to the top of the satellite queue of a tracking site.
 */
public class SatellitePitchTop extends PitchScheduleService
{
    public SatellitePitchTop()
    {
        super(SATELLITE_QUEUE, TOP);
    }

    @Override
    public String getName()
    {
        return displayConstants.satelitePitchTopServiceName();
    }
}
