/*
 * Extends the results model with creator and consumer organization names that start empty and are
 * set by the event handler after its consumer lookup. The XML writer reads both names to choose
 * between writing the two organization tags and writing the normal result rows.
 */
package com.i2.srm.ui.csm.module.SDMFamilyParts;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.module.searchresults.CSMExResultsModel;

public class SDMFamilyPartsUtilModel extends CSMExResultsModel
{

    public SDMFamilyPartsUtilModel(XDConnection conn,
                                   XDItemSet xdItemSet,
                                   String componentId,
                                   String theme) throws XDException
    {
        super(conn, xdItemSet, componentId, theme);
        // Both names start empty, so readers get null only if a setter is passed null.
        _sItemCreatorOrgName = "";
        _sItemConsumerOrgName = "";
    }

   public void        setItemCreatorOrgName(String sOrgName)
   {
       _sItemCreatorOrgName = sOrgName;
   }

   public String   getItemCreatorOrgName()
   {
       return _sItemCreatorOrgName;
   }

   public void        setItemConsumerOrgName(String sOrgName)
   {
        _sItemConsumerOrgName = sOrgName;
   }

   public String   getItemConsumerOrgName()
   {
       return _sItemConsumerOrgName;
   }

   String _sItemCreatorOrgName = "";
   String _sItemConsumerOrgName = "";   

  

}
