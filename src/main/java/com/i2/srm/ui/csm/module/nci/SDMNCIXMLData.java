/*
 * Writes the SDMNCIModel as XML for one event, choosing the branch by the event name the component
 * reports for the request. Each branch reads only the model fields its event uses, and an event
 * name matching no branch writes nothing. Most nested elements are closed in finally blocks, so an
 * exception while writing children still closes them before it propagates.
 */
package com.i2.srm.ui.csm.module.nci;

import com.i2.explore.xdapi.XDException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

public class SDMNCIXMLData extends ExcaliburXMLData {
	
	PageRequest _req = null;
	Hashtable orgNamesHash = new Hashtable();
	SDMNCIModel _model;
	SDMNCIComponent _comp;

	public SDMNCIXMLData(PageRequest req, SDMNCIModel model, SDMNCIComponent comp, XMLData xmld, String currentUserid) throws XDException {
		
		super(comp,req);
		_model = model;
		_comp = comp;
		_req = req;
	}

	
	public void toXML(XMLData xmld) throws Exception {
		
		String eventName = _comp.getEvent(_req);
		if ( Output.Debug )
		{
			Output.writeWithSessionId(_req, "eventName :: "+eventName, 5);
		}
		
		// For the single-item event, NUMBEROFITEMS is always written. The six item fields are
		// added only for a positive count; a count of 0 yields just <NUMBEROFITEMS> inside
		// PLMITEM.
		if ( eventName.equals("SDMItemWithHighestRevision") )	
		{
			xmld.addStartTag("PLMITEM");
			try
			{
				int numRows = _model.getNumRows();
				xmld.addString("NUMBEROFITEMS", new Integer(numRows).toString());
				if(numRows > 0)
				{
					xmld.addString("itemid", _model.getItemId());
					xmld.addString("revision", _model.getRevision());
					xmld.addString("orgid", _model.getCreatorOrg());
					xmld.addString("orgName", _model.getCreatorName());
					xmld.addString("consumerOrgName", _model.getConsumerName());
					xmld.addString("consumerOrgid", _model.getConsumerOrg());
				}
			} 
			finally 
			{
				xmld.addEndTag("PLMITEM");
			}
		}
		else if ( eventName.equals("SDMItemsWithHighestRevision") )	
		{
			xmld.addStartTag("PLMITEMS");
			try
			{
				// The set must have been initialized; each map in it becomes one PLMITEM carrying
				// id and version attributes, in insertion order.
				LinkedHashSet items = _model.getItemswithhighestRevisions();
				if ( Output.Debug )
				{
					Output.writeWithSessionId(_req, "items length:: "+items.size(), 5);
				}
				Iterator it= items.iterator();
				String plmitemid = null;
				String plmitemversion = null;	
				String itemid = null;
				String revision = null;
				String orgname = null;
				String orgid = null;
				String numRows = null;
				while(it.hasNext())
				{
					HashMap plmitemObj = (HashMap)it.next();
					numRows = (String)plmitemObj.get("numRows");
					plmitemid = (String)plmitemObj.get("PLMITEMID");
					plmitemversion = (String)plmitemObj.get("PLMITEMVERSION");
					Hashtable hash = new Hashtable();
					hash.put("id",plmitemid);
					hash.put("version",plmitemversion);
					// Hashtable rejects null values, so each map needs non-null PLMITEMID and
					// PLMITEMVERSION entries, or this throws.
					xmld.addStartTag("PLMITEM",hash);
					xmld.addString("numRows", numRows);
					try
					{
						// numRows is parsed from its string form. A missing or non-numeric value
						// throws, and the finally blocks close PLMITEM and PLMITEMS before the
						// exception leaves.
						if(new Integer(numRows).intValue() > 0)
						{
							// Every one of these keys must be present, because calling toString on
							// a missing entry throws.
							xmld.addString("itemid", plmitemObj.get("itemid").toString());
							xmld.addString("revision", plmitemObj.get("revision").toString());
							xmld.addString("orgid", plmitemObj.get("orgid").toString());
							xmld.addString("orgName", plmitemObj.get("orgName").toString());
							xmld.addString("consumerOrgName", plmitemObj.get("consumerOrgName").toString());
							xmld.addString("consumerOrgid",plmitemObj.get("consumerOrgid").toString());
							xmld.addString("itemObjid",plmitemObj.get("itemObjid").toString());
							xmld.addString("itemToPLMItemObjid",plmitemObj.get("itemToPLMItemObjid").toString());
							xmld.addString("itemCreatorOrgObjid",plmitemObj.get("itemCreatorOrgObjid").toString());
						}
					}
					finally
					{
						xmld.addEndTag("PLMITEM");
					}
				}
			} 
			finally 
			{
				xmld.addEndTag("PLMITEMS");
			}
		}
		else if ( eventName.equals("modifyInternalItemStatus") )	
		{
			// Both this event and mapAttributes report only the commit string held in the model.
			xmld.addString("COMMITED", _model.isCommited());

		}
		else if ( eventName.equals("mapAttributes") )	
		{
			xmld.addString("COMMITED", _model.isCommited());
		}
		else if ( eventName.equals("validateSync") )	
		{
			// Writes one SDMITEM per key of the attribute map. Their order follows HashMap
			// iteration, not insertion.
			xmld.addStartTag("SDMITEMS");
			try
			{
				HashMap map = _model.getAttributeMap();
				Iterator it = map.keySet().iterator();
				String objid = null;
				String itemId = null;
				String isSync = null;
				NCISyncSDMItem item = null;
				HashMap plmpkAttributes = null;
				HashMap mapAttributes = null;
				String plmDomain = null;
				while(it.hasNext())
				{
					objid =(String) it.next();
					item = (NCISyncSDMItem)map.get(objid);
					Hashtable hash = new Hashtable();
					hash.put("objid",objid);
					// The Hashtable requires the item id, sync flag and domain to be non-null; a
					// null value throws here.
					hash.put("ItemID",item.getItem_id());
					hash.put("ISSYNC",item.isISSYNC());
					hash.put("PLMDOMIN",item.getPlmDomainType());
					xmld.addStartTag("SDMITEM", hash);
					try
					{
						plmpkAttributes= item.getPLMPKAttributes();
						// The PLMPKATTRIBUTES and MAPPINGATTRIBUTES sections are written only when
						// their map is non-null. An empty map gives an empty element.
						if(plmpkAttributes != null)
						{
							Iterator attItr = plmpkAttributes.keySet().iterator();
							xmld.addStartTag("PLMPKATTRIBUTES");
							try
							{
								String value = null;
								String key = null;
								while(attItr.hasNext())
								{
									Hashtable attributeAtts = new Hashtable();
									key =(String) attItr.next();
									value = (String)plmpkAttributes.get(key);
									attributeAtts.put("Value",value);
									attributeAtts.put("PLMAttribute", key);
									// Each pair becomes an empty ATTRIBUTE element whose data sits
									// in its attributes. Here the key goes in PLMAttribute and the
									// value in Value, whereas the mapping section puts the key in
									// sdmattribute and the value in plmattribute.
									xmld.addString("ATTRIBUTE", "", attributeAtts);
								}
							}
							finally
							{
								xmld.addEndTag("PLMPKATTRIBUTES");
							}
						}
						mapAttributes = item.getMAPAttributes();
						if(mapAttributes != null)
						{
							Iterator attItr = mapAttributes.keySet().iterator();
							xmld.addStartTag("MAPPINGATTRIBUTES");
							try
							{
								String value = null;
								String key = null;
								while(attItr.hasNext())
								{
									Hashtable attributeAtts = new Hashtable();
									key =(String) attItr.next();
									value = (String)mapAttributes.get(key);
									attributeAtts.put("sdmattribute",key);
									attributeAtts.put("plmattribute",value);						
									xmld.addString("ATTRIBUTE", "",attributeAtts);							
								}

							}
							finally 
							{
								xmld.addEndTag("MAPPINGATTRIBUTES");

							}	
						}
					}
					finally
					{
						xmld.addEndTag("SDMITEM");
					}
				}
			}
			finally 
			{
				xmld.addEndTag("SDMITEMS");
			}
		}
		else if ( eventName.equals("validateCategoryWithMappingName") )	
		{
			
			// The commit string is reused here as the answer to whether the mapping name exists.
			xmld.addString("ISMAPPING_NAME_EXISTS",_model.isCommited() );
		}
		else if ( eventName.equals("loadMappingDetails") )	
		{
			String mappingexists = "NO";
			String commited = _model.isCommited();
			// Only the exact string "true" gives YES. The default "false", null or any other value
			// gives NO.
			if(commited != null  && "true".equals(commited))
				mappingexists = "YES";
			
			Hashtable attsMap = null;
			String sdm = null;
			String plm = null;
			Hashtable mapatt = new Hashtable();
			mapatt.put("mappingexists",mappingexists);
			xmld.addStartTag("MAPPINGATTRIBUTES",mapatt);
			try
			{
				// The mapping vector must be set for this event. Each MappingDetails becomes a
				// MAPPING named by its map name, holding SDM-to-PLM ATTRIBUTE pairs.
				Vector mappings = _model.getMapVector();
				for(int i=0;i<mappings.size();i++)
				{
					MappingDetails md = (MappingDetails)mappings.get(i);
					String mapname = md.getMapName();
					Hashtable map = new Hashtable();
					map.put("name", mapname);
					Hashtable atts = md.getAttributes();
					xmld.addStartTag("MAPPING", map);
					try
					{
						Iterator itr = atts.keySet().iterator();
						while(itr.hasNext())
						{
							Hashtable attributeAtts = new Hashtable();
							sdm = (String)itr.next();
							plm = (String)atts.get(sdm);
							attributeAtts.put("SDM",sdm);
							attributeAtts.put("PLM",plm);
							xmld.addString("ATTRIBUTE", "",attributeAtts);
						}
					}
					finally
					{
						xmld.addEndTag("MAPPING");
					}
				}
			}
			finally
			{
				xmld.addEndTag("MAPPINGATTRIBUTES");
			}
		}
		else if ( eventName.equals("syncItems") )	
		{
			// The sync status map must be set for this event. Each objid and message pair becomes
			// an SDMITEM whose COMMITED attribute is always NO.
			HashMap statusMsgs = _model.getSyncstatus();
			Iterator it = statusMsgs.keySet().iterator();
			String objid = null;
			String commited = null;
			xmld.addStartTag("EDITSTATUS");
			String message = null;
			try
			{
				while(it.hasNext())
				{
					objid = (String)it.next();
					message = (String)statusMsgs.get(objid);
					Hashtable hash = new Hashtable();
					hash.put("OBJ_ID",objid);
					hash.put("COMMITED","NO");
					xmld.addStartTag("SDMITEM", hash);
					try
					{
						xmld.addString("MESSAGE", message);

					}
					finally
					{
						xmld.addEndTag("SDMITEM");
					}
				}
			}
			finally
			{
				xmld.addEndTag("EDITSTATUS");
			}
		}
		else if(eventName.equals("checkPLMItemPresence"))
		{
			// Each PLMItemObject becomes an empty PLMITEM element with its id, revision and
			// existing flag as attributes, in the set's insertion order.
			xmld.addString("ALLITEMEXIST", _model.getAllarepresent());
			xmld.addStartTag("PLMITEMS");
			LinkedHashSet plmObjs = _model.getPlmobjs();
			Iterator itr = plmObjs.iterator();
			PLMItemObject plmitem = null;
			while(itr.hasNext())
			{
				plmitem = (PLMItemObject)itr.next();
				Hashtable hash = new Hashtable();
				hash.put("PLMITEMID",plmitem.getPLMItemid());
				hash.put("PLMITEMREVISION",plmitem.getPLMItemRevision());
				hash.put("ISEXISTING", plmitem.getIsExisting());
				xmld.addStartTag("PLMITEM", hash);
				xmld.addEndTag("PLMITEM");		
			}

			xmld.addEndTag("PLMITEMS");
		}
	}
}
