package com.sysavio.cms.portal.content.client.services.title;

/**
 * Pitches the selected titles to the bottom of the satellite queue of a tracking site.
 */
public class SatellitePitchBottom extends PitchScheduleService
{
    public SatellitePitchBottom()
    {
        super(SATELLITE_QUEUE, BOTTOM);
    }

    @Override
    public String getName()
    {
        return displayConstants.satelitePitchBottomServiceName();
    }
}
