/*
 * Callback receiving the server, upload reference id and error text.
 */
package de.norrolio.signdocmobile;

interface DocumentUploadListner 
{
	void DocumentUploadDone(String webserverURL, String uploadDocRefID, String errorString);
}
