/*
 * Service info that holds only the given id and name, built with a null parent argument.
 */
package jex.web.ext;

import jex.web.sys.JexWebServiceInfo;

public class JexPTDummyService extends JexWebServiceInfo
{
    public JexPTDummyService(String strId, String strName)
    {
        super(null);
        
        this._strId = strId;
        this._strName = strName;
    }
}
