/*
 * Local EJB interface with one operation that takes a work order id plus pitch, customer, contact
 * email and notes.
 */
package com.sysavio.cms.contentmgmt.service.pitch;

import javax.ejb.Local;

@Local
public interface IPitchScheduleRequestSender {

	public void sendPitchWorkOrderCreateMessage(long workOrderId, String pitchName, String customerName,
			String contactEmail, String notes);

}
