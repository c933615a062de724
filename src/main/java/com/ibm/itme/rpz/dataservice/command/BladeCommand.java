/*
 * Issues the management server's REST requests for blade inventory, events, power jobs, task
 * permissions, controller type and remote-control authentication tokens. Each method takes the
 * caller's Session for the host name, assembles a URI, and hands it with an HTTP verb and optional
 * JSON body to Request.processRequest. The methods share no state except the static logger, so
 * they can be called in any order. Callers parse the returned Response themselves; a null return
 * means an exception was logged and swallowed.
 */
package com.ibm.itme.rpz.dataservice.command;

import com.ibm.itme.rpz.core.Blade;
import com.ibm.itme.rpz.core.itme.ItmeBlade;
import com.ibm.itme.rpz.restservice.Request;
import com.ibm.itme.rpz.restservice.Response;
import com.ibm.itme.rpz.utils.GlobalLogger;
import com.ibm.itme.rpz.utils.Session;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers that build REST URIs on the management server, always on port 8422 under
 * /ibm/director/rest, and return the Response from Request.processRequest, or null when the
 * request throws.
 */
public class BladeCommand
{
	final static String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor, " +
    "\n(C) COPYRIGHT 2011, 2013" +
    "\nAll Rights Reserved. US Government Users restricted Rights - " +
    "\nUse, Duplication or Disclosure restricted by GSA ADP Schedule " +
    "Contract with Example Vendor.\n\n\n";
	
	/**
	 * Shared by every method here; exceptions are logged at SEVERE rather than rethrown.
	 */
	static Logger logger = GlobalLogger.getLogger();
	static int ret = 200;

    public static Response getInventoryAllSystems(Session session)
    {
    	Response response = null;
    	String uri = null;

    	try
    	{
    		// Lists all resources in the ALL_SYSTEMS group. Every GET here except the
    		// authentication token call passes 30000 as the last argument.
    		uri = "https" + "://" + session.getHostNameURL() + ":" + "8422" + "/ibm/director/rest" + 
                    "/groups/ALL_SYSTEMS/resources" ;
 
    		response = Request.processRequest(session, uri, "GET", null,"",false , 30000);  
       	} 
    	catch (Exception e) 
    	{
    		logger.log(Level.SEVERE, "Exception occurred attempting to get inventory for all systems. uri := " + uri, e);
		}

    	return response;     	    	
    }
    
    public static Response getInventoryAllFrmSystems(Session session)
    {
    	Response response = null;
    	String uri = null;

    	try
    	{
    		// Requests the internal datamgmt collection as a whole; getBladePowerState sends this
    		// same URI.
    		uri = "https" + "://" + session.getHostNameURL() + ":" + "8422" + "/ibm/director/rest" + 
                    "/internal" + "/datamgmt" ;
 
    		response = Request.processRequest(session, uri, "GET", null,"",false , 30000);  
       	} 
    	catch (Exception e) 
    	{
    		logger.log(Level.SEVERE, "Exception occurred attempting to get inventory for all systems. uri := " + uri, e);
		}

    	return response;     	    	
    }
    
    public static Response getInventoryFrmSystemsFromOid(Session session, long oid)
    {
    	Response response = null;
    	String uri = null;

    	try
    	{
    		// Same endpoint narrowed to one resource by appending the OID, for example
    		// .../internal/datamgmt/1234.
    		uri = "https" + "://" + session.getHostNameURL() + ":" + "8422" + "/ibm/director/rest" + 
                    "/internal" + "/datamgmt" + "/" + oid;
 
    		response = Request.processRequest(session, uri, "GET", null,"",false , 30000);  
       	} 
    	catch (Exception e) 
    	{
    		logger.log(Level.SEVERE, "Exception occurred attempting to get inventory for all systems. uri := " + uri, e);
		}

    	return response;     	    	
    }
    
    public static Response getBladePowerState(Session session)
    {
    	Response response = null;
    	String uri = null;

    	try
    	{
    		// Identical request to getInventoryAllFrmSystems; power state has to be read from the
    		// full datamgmt response by the caller.
    		uri = "https" + "://" + session.getHostNameURL() + ":" + "8422" + "/ibm/director/rest" + 
                    "/internal" + "/datamgmt" ; 
    		response = Request.processRequest(session, uri, "GET", null,"",false , 30000);  
       	} 
    	catch (Exception e) 
    	{
    		logger.log(Level.SEVERE, "Exception occurred attempting to get inventory for all systems. uri := " + uri, e);
		}

    	return response;     	    	
    }
    
    public static Response getInventoryAllFrmSystemsBaseDirector(Session session)
    {
    	Response response = null;
    	String uri = null;

    	try
    	{
    		// Fetches Server resources related to the default managed group, asking for the
    		// related systems' OID and Name through the hosts_Server hint plus each server's
    		// ChassisSlot and Architecture.
    		uri = "https" + "://" + session.getHostNameURL() + ":" + "8422" + "/ibm/director/rest" + 
                    "/groups" + "/" + "com.ibm.itme.datamgmt.groupmgmt.DEFAULT_MANAGED_GROUP_ID" + "/" + 
                    "relatedresources" + "/" + "Server" +  "?" +
                    "RelatedSystemProps=" + "OID" + "," + "Name" + "," +
                    "&RelatedSystemHint=" + "hosts_Server" +  "&" +
                    "Props=" + "ChassisSlot" + "," + "Architecture" ; 
 
    		response = Request.processRequest(session, uri, "GET", null,"",false , 30000);  
       	} 
    	catch (Exception e) 
    	{
    		logger.log(Level.SEVERE, "Exception occurred attempting to get inventory for all systems. uri := " + uri, e);
		}

    	return response;     	    	
    }
    
    public static Response getInventoryFromOid(Session session, String oidType, long oid)
    {
    	Response response = null;
    	String uri = null;

    	try
    	{
    		// oidType becomes a path segment, so the caller must pass the resource type name the
    		// server expects; only HostName and IPV4Address are requested.
    		uri = "https" + "://" + session.getHostNameURL() + ":" + "8422" + "/ibm/director/rest" + 
                    "/resources" + "/" + oidType + "/" + oid +"?" + "Props=" + 
                    "HostName" + "," + "IPV4Address";
 
    		response = Request.processRequest(session, uri, "GET", null,"",false , 30000);  
       	} 
    	catch (Exception e) 
    	{
    		logger.log(Level.SEVERE, "Exception occurred attempting to get inventory for all systems. uri := " + uri, e);
		}

    	return response;     	    	
    }
    
    public static Response getTaskFromOid(Session session, long oid, String taskHint)
    {
    	Response response = null;
    	String uri = null;

    	try
    	{
    		// A GET on the task itself; getUserPermissionToTaskOnBlade treats HTTP 200 on this
    		// same path as permission.
    		uri = "https" + "://" + session.getHostNameURL() + ":" + "8422" + "/ibm/director/rest" + 
                    "/resources" + "/" + "System/" + oid + "/" + 
                    "tasks" + "/" + taskHint;
 
    		response = Request.processRequest(session, uri, "GET", null,"",false , 30000);  
       	} 
    	catch (Exception e) 
    	{
    		logger.log(Level.SEVERE, "Exception occurred attempting to get oid := " + oid + "for given task := " + taskHint, e);
		}

    	return response;     	    	
    }
    
    public static Response getChassisOidFromEventId(Session session, long eventId)
    {
    	Response response = null;
    	String uri = null;
       	try
    	{
    		// Fetches the whole event record; this method and getBladeOidFromEventId send
    		// identical requests, and neither extracts an OID itself.
    		uri = "https" + "://" + session.getHostNameURL() + ":" + "8422" + "/ibm/director/rest" + 
                    "/events" + "/" + eventId;
    		    
    		response = Request.processRequest(session, uri, "GET", null,"",false , 30000);
    	} 
    	catch (Exception e) 
    	{
    		logger.log(Level.SEVERE, "Exception occurred attempting to get chassis oid for eventId := " + eventId, e);
		}
    	return response;
    }
    
    public static Response getBladeOidFromEventId(Session session, long eventId)
    {
    	Response response = null;
    	String uri = null;
       	try
    	{
    		uri = "https" + "://" + session.getHostNameURL() + ":" + "8422" + "/ibm/director/rest" + 
                    "/events" + "/" + eventId;
    		    
    		response = Request.processRequest(session, uri, "GET", null,"",false , 30000);
    	} 
    	catch (Exception e) 
    	{
    		logger.log(Level.SEVERE, "Exception occurred attempting to get blade oid for eventId := " + eventId, e);
		}
    	return response;
    }
    
    public static Response executePowerCommand(Session session, long oid, String taskHint)
    {
    	Response response = null;
    	String uri = null;
    	String taskPostValue = null;
    	String postRequest = null;
		try
    	{
    		// Creates a job under the task, so the POST starts the power action rather than
    		// querying it.
    		uri = "https" + "://" + session.getHostNameURL() + ":" + "8422" + "/ibm/director/rest" + 
    				"/resources" + "/" + "System/" + oid + "/" + 
    				"tasks" + "/" + taskHint + "/" + "jobs";
    		    
    		// Maps known power task hints to a readable job label; any other hint, including
    		// ShutDown variants not listed, falls back to "Power Operation ". A null taskHint
    		// throws here and the method returns null.
    		if (taskHint.equals("com.ibm.sysmgt.powermgt.powerservice.PowerOn"))
    			taskPostValue = "Power On ";
    		else if (taskHint.equals("com.ibm.sysmgt.powermgt.powerservice.RestartNow"))
    			taskPostValue = "Restart Now ";
    		else if (taskHint.equals("com.ibm.sysmgt.powermgt.powerservice.Restart"))
    			taskPostValue = "Restart ";
    		else if (taskHint.equals("com.ibm.sysmgt.powermgt.powerservice.ShutDownAndPowerOff"))
    			taskPostValue = "Shutdown Power Off ";
    		else if (taskHint.equals("com.ibm.sysmgt.powermgt.powerservice.ShutDown"))
    			taskPostValue = "Shutdown ";
    		else if (taskHint.equals("com.ibm.sysmgt.powermgt.powerservice.PowerOffNow"))
    			taskPostValue = "Power Off Now ";
    		else
    			taskPostValue = "Power Operation ";
    		
    		// The trailing space in each label separates it from the OID, so PowerOn with OID 1234
    		// posts {"DisplayName": "Power On 1234"}.
    		postRequest = "{\"DisplayName\": \"" + taskPostValue + oid + "\"}";
    		    
    		response = Request.processRequest(session, uri, "POST", postRequest,"",false ,30000);
    	} 
    	catch (Exception e) 
    	{
    		logger.log(Level.SEVERE, "Exception occurred attempting to execute a power command. uri := " + uri, e);
		}
    	return response;
    }
    
    public static Response getJobStatus(Session session, String jobUri)
    {
    	Response response = null;
       	try
    	{    		
    		// jobUri is used verbatim, so it must already be a full URL, such as one taken from an
    		// earlier job response.
    		response = Request.processRequest(session, jobUri, "GET", null,"",false , 30000);
    	} 
    	catch (Exception e) 
    	{
    		logger.log(Level.SEVERE, "Exception occurred retrieving the job status. Job uri := " + jobUri, e);
		}
    	return response;
    }
    
    /**
     * Returns true only when the task GET answers HTTP 200; every other outcome is logged and
     * yields false.
     */
    public static boolean getUserPermissionToTaskOnBlade(Session session, long oid, String taskHint)
    {
    	Response response = null;
    	String uri = null;
    	boolean permission = false;
    	try
    	{
    		uri = "https" + "://" + session.getHostNameURL() + ":" + "8422" + "/ibm/director/rest" + 
                    "/resources" + "/" + "System" + "/" + oid + "/" + "tasks" + "/" + taskHint;
    		response = Request.processRequest(session, uri, "GET", null,"",false ,30000);
    		// The HTTP code is checked before the request return codes, so a 200 grants permission
    		// whatever return code accompanies it. A null response throws NullPointerException,
    		// which the catch below turns into false.
    		if (response.getHttpResponseCode() == 200)
    			permission = true;
    		else if (response.getRequestReturnCode() == 8223)
    			logger.log(Level.INFO, "No permission or applicability for " + "blade oid := " + oid + " to use power task := " + taskHint);
    		else if (response.getRequestReturnCode() == 8222)
    			logger.log(Level.INFO, "No permission or applicability for " + "blade oid := " + oid + " to use power task := " + taskHint);
    		else if (response.getRequestReturnCode() == 8224)
    			logger.log(Level.SEVERE, "Exception occurred attempting to get user authority to perform task. " + "uri := " + uri);
    		else
    		{
    			logger.log(Level.SEVERE, "Unknown error occurred on HTTP request. " + "Http response code := " + response.getHttpResponseCode());
    		}
    	} 
    	catch (Exception e) 
    	{
    		logger.log(Level.SEVERE, "Unknown error occurred on HTTP request.");
		}
    	return permission;
    }
    
    public static Response getImmv2BladeAuthenticationToken(Session session, Blade blade)
    {
    	Response response = null;
    	String uri = null;
    	// Casts outside the try, so passing a Blade that is not an ItmeBlade throws
    	// ClassCastException to the caller instead of returning null.
    	long localOid = ((ItmeBlade) blade).getBladeOid();
    	String isSingleUsrMode = "false";
    	
    	// The blade's connection mode becomes the SingleUserMode query value, "true" or "false".
    	if(((ItmeBlade) blade).isConnectionSingleUserMode())
    	{
    		isSingleUsrMode = "true";
    	}
    	else
    	{
    		isSingleUsrMode = "false";
    	}

		try
    	{
    		uri = new StringBuilder().append("https")
    			.append("://")
    			.append(session.getHostNameURL())
    			.append(":")
    			.append("8422")
    			.append("/ibm/director/rest")
    			.append("/internal")
    			.append("/datamgmt")
    			.append("/")
    			.append(localOid)
    			.append("/authToken")
    			.append("?")
    			.append("SingleUserMode")
    			.append("=")
    			.append(isSingleUsrMode)
    			.toString();
    		    
    		long startTime = System.currentTimeMillis();
    		// Passes 107000 instead of the 30000 used elsewhere, and the elapsed wall-clock
    		// milliseconds are logged at INFO afterwards.
    		response = Request.processRequest(session, uri, "GET", null,"",false , 107000);
    		long endTime = System.currentTimeMillis();
    		
    		logger.info("authToken retrieval execution time: " + (endTime - startTime));
    	} 
    	catch (Exception e) 
    	{
    		logger.log(Level.SEVERE, "Exception occurred trying to reference host name/address:" + " uri := " + uri, e);
		}
    	return response;
    }
    
	// To check whether the remote control is freeze or not.
	public static Response getBladeRemoteControlState(Session session, long oid)
	{
		Response response = null;
		String uri = null;
		try
		{
			// Reads only the AccessState and CommunicationState properties of the Server resource
			// with this OID.
			uri = new StringBuilder().append("https")
					.append("://")
					.append(session.getHostNameURL())
					.append(":")
					.append("8422")
					.append("/ibm/director/rest")
					.append("/resources")
					.append("/")
					.append("Server")
					.append("/")
					.append(oid)
					.append("?")
					.append("Props=")
					.append("AccessState")
					.append(",")
					.append("CommunicationState")
					.toString();
			response = Request.processRequest(session, uri, "GET", null, "", false, 30000);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Exception occurred attempting to get inventory for all systems. uri := " + uri, e);
		}
		return response;

	}
	
	// Requests the chassis type description of the server.
	public static Response getBladeChassisTypeDescription(Session session, long oid)
	{
		Response response = null;
		String uri = null;
		try
		{
			// Reads only the ChassisTypeDescription property of the Server resource with this OID.
			uri = new StringBuilder().append("https")
					.append("://")
					.append(session.getHostNameURL())
					.append(":")
					.append("8422")
					.append("/ibm/director/rest")
					.append("/resources")
					.append("/")
					.append("Server")
					.append("/")
					.append(oid)
					.append("?")
					.append("Props=")
					.append("ChassisTypeDescription")
					.toString();
			response = Request.processRequest(session, uri, "GET", null, "", false, 30000);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Exception occurred attempting to get chassis type description for input oid. uri := " + uri, e);
		}
		return response;
	}
	
	public static Response getBladeMgmtControllerType(Session session, long oid)
	{
		Response response = null;
		String uri = null;
		try
		{
			// Queries ManagementController resources instead of addressing one by path. In the
			// query string '+' encodes a space, so the filter reads controls_Server.OID = <oid>,
			// and only ControllerSubtype is returned.
			uri = new StringBuilder()
					.append("https")
					.append("://")
					.append(session.getHostNameURL())
					.append(":")
					.append("8422")
					.append("/ibm/director/rest")
					.append("/resources")
					.append("/")
					.append("ManagementController")
					.append("?Query=controls_Server.OID+=+")
					.append(oid)
					.append("&Props=")
					.append("ControllerSubtype")
					.toString();
			
			response = Request.processRequest(session, uri, "GET", null, "", false, 30000);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Exception occurred attempting to get blade management controller type for input oid. uri := " + uri, e);
		}
		return response;
	}
}
