package com.i2.srm.ui.csm.module.SDMFamilyParts;

import com.i2.ui.excalibur.ResultsXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * Writes XML for the part family model, as either a normal result set or the org name tags.
 */
public class SDMFamilyPartsUtilXMLData extends ResultsXMLData
{
  
  public SDMFamilyPartsUtilXMLData(PageRequest request,SDMFamilyPartsUtilModel model,
                            SDMFamilyPartsUtilComponent component,XMLData xmlData,String theme) throws Exception
  {
      super(xmlData, model,theme,component, request);
      _model=model;
  }
  
  @Override
  public void toXML(XMLData xd) throws Exception
  {
    String sItemCreatorOrgName = "";
    String sItemConsumerOrgName = "";

    sItemCreatorOrgName = _model.getItemCreatorOrgName();
    sItemConsumerOrgName = _model.getItemConsumerOrgName();

    System.out.println("#$#$#$#$ Creator Org Name " +sItemCreatorOrgName);
    System.out.println("#$#$#$#$ Consumer Org Name " +sItemConsumerOrgName);

    // This is a reference test, so it only sees the empty literal the model starts with; an org
    // name query that returns an empty string of its own takes the else branch.
    if(sItemCreatorOrgName == "" && sItemConsumerOrgName == "")
    {
      //This is probably the PF Settings Screen and thus treat it like a normal result set
      super.toXML(xd);
    }
    else
    {
        //These info is for viewing in the Item Part Family properties.
        xd.addStartTag("PartFamilyItemCreatorOrgName");
        xd.addString(sItemCreatorOrgName);
        xd.addEndTag("PartFamilyItemCreatorOrgName");

        xd.addStartTag("PartFamilyItemConsumerOrgName");
        xd.addString(sItemConsumerOrgName);
        xd.addEndTag("PartFamilyItemConsumerOrgName");
    }


  }
  
  /**
   * Adds each org name tag only when that name is not the empty literal, so one can show without
   * the other.
   */
  public void  addCreatorConsumerOrgInfoXML(XMLData xd) throws Exception
  {
    String sItemCreatorOrgName = "";
    String sItemConsumerOrgName = "";

    sItemCreatorOrgName = _model.getItemCreatorOrgName();
    sItemConsumerOrgName = _model.getItemConsumerOrgName();

    System.out.println("#$#$#$#$ Creator Org Name " +sItemCreatorOrgName);
    System.out.println("#$#$#$#$ Consumer Org Name " +sItemConsumerOrgName);

    if(sItemCreatorOrgName != "" )
    {
        //These info is for viewing in the Item Part Family properties.
        xd.addStartTag("PartFamilyItemCreatorOrgName");
        xd.addString(sItemCreatorOrgName);
        xd.addEndTag("PartFamilyItemCreatorOrgName");
    }

    if(sItemConsumerOrgName != "")
    {
        //These info is for viewing in the Item Part Family properties.
        xd.addStartTag("PartFamilyItemConsumerOrgName");
        xd.addString(sItemConsumerOrgName);
        xd.addEndTag("PartFamilyItemConsumerOrgName");
    }

    System.out.println("#$##$#$#$ XMLData is " + xd.toString());
  }

    SDMFamilyPartsUtilModel _model = null;      
}
