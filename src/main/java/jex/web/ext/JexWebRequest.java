/*
 * Wraps the container request so that parameters set in code override the container's. It also
 * carries the JexData, execute info and service info of the current run, plus an action or view
 * mode flag that JexPTTaskUtil switches around page includes. When JexPTSystem.isCheckInput() is
 * true and JexData is set, lookups of names that are not JexData fields return null:
 * getParameterValues does this in any mode, getParameter only in action mode. copy hands this
 * request's state to another instance.
 */
package jex.web.ext;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import jex.data.JexData;
import jex.util.JexDomainUtil;
import jex.web.JexPTSystem;
import jex.web.ext.JexWebResponse.JEX_PT_MODE;
import jex.web.sys.JexWebExecute;
import jex.web.sys.JexWebServiceInfo;

/**
 * <pre>Jen WAS용 Request</pre>
 *
 */
public class JexWebRequest extends HttpServletRequestWrapper
{
    public static final String KEY_FILES = "__FILE_LIST__";
    public static final String KEY_FILE_NAME = "__FILE_NAME__";
    /**
     * Attribute name that holds the push message, so getPushMessage also sees values set directly
     * as attributes.
     */
    public static final String KEY_PUSH_MSG = "__PUSH_MSG__";
    
    /**
     * Values added with setParameter, keyed by name; a non-empty entry hides the container's
     * values for that name.
     */
    private Hashtable<String, Vector<String>> _hashParamter = new Hashtable<String, Vector<String>>( );
    private ServletContext                    _context;
    private JexData                           _jexData      = null;
    private JexWebExecute                   _execute         = null;
    private JexWebServiceInfo               _service         = null;
    /**
     * New requests start in view mode.
     */
    private JEX_PT_MODE                       _JexMode             = JEX_PT_MODE.VIEW;
    private String _strPushMsg = null;

    /**
     * <pre>생성자</pre>
     * @param p_requst
     * @param p_config
     */
    public JexWebRequest( HttpServletRequest p_requst, ServletContext p_config )
    {
        super( p_requst );
        // Kept separately and returned by getServletContext instead of asking the wrapped request.
        this._context = p_config;
    }
    
    /**
     * <pre>Push 메세지</pre>
     * @return
     */
    public String getPushMessage()
    {
        return (String) getAttribute(KEY_PUSH_MSG);
    }
    
    /**
     * <pre>Push 메세지</pre>
     * @param p_strMsg
     */
    public void setPushMessage(String p_strMsg)
    {
        if (p_strMsg == null)
        {
            // Null removes the attribute rather than storing null, so getPushMessage then returns
            // null.
            removeAttribute(KEY_PUSH_MSG);
        }
        else
        {
            setAttribute(KEY_PUSH_MSG, p_strMsg);
        }
    }

    /**
     * <pre>Jex PT 서비스 정보 설정</pre>
     * @param p_serviceInfo
     */
    public void setJexPTServiceInfo( JexWebServiceInfo p_serviceInfo )
    {
        this._service = p_serviceInfo;
    }

    /**
     * <pre>Jex PT 서비스 정보 조회</pre>
     * @return
     */
    public JexWebServiceInfo getJexPTServiceInfo()
    {
        return this._service;
    }

    /**
     * <pre>Jex PT Execute 정보 설정</pre>
     * @param p_execute
     */
    public void setJexWebExecute( JexWebExecute p_execute )
    {
        this._execute = p_execute;
    }

    /**
     * <pre>Jex PT Execute 정보 조회</pre>
     * @return
     */
    public JexWebExecute getJexWebExecute()
    {
        return this._execute;
    }

    /**
     * <pre>JexData 설정</pre>
     * @param p_jexData
     */
    public void setJexData( JexData p_jexData )
    {
        this._jexData = p_jexData;
    }
    
    /**
     * <pre>JexData 조회</pre>
     * @return
     */
    public JexData getJexData( )
    {
        return this._jexData;
    }

    /**
     * <pre>Action Mode 설정</pre>
     * <pre>!!Deprecated!!</pre>
     * @Deprecated
     * @param p_b
     */
    @Deprecated
    public void setActionMode( boolean p_b )
    {
        // true selects action mode and false selects view mode.
        if( p_b )
        {
            this.setActionMode( );
        }
        else
        {
            this.setViewMode( );
        }
    }
    
    /**
     * <pre>Action Mode 설정</pre>
     */
    public void setActionMode( )
    {
        this._JexMode = JEX_PT_MODE.ACTION;
    }

    /**
     * <pre>View Mode 설정</pre>
     */
    public void setViewMode( )
    {
        this._JexMode = JEX_PT_MODE.VIEW;
    }

    /**
     * <pre>Action Mode 확인</pre>
     * @return
     */
    public boolean isActionMode( )
    {
        if( this._JexMode == JEX_PT_MODE.ACTION )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * <pre>View Mode 확인</pre>
     * @return
     */
    public boolean isViewMode( )
    {
        if( this._JexMode == JEX_PT_MODE.VIEW )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * <pre> 사용자가 Param을 직접 삽입할 때 사용</pre>
     * @param strName
     * @param strValue
     */
    public void setParameter( String strName, String... strValue )
    {
        // Null or empty input returns early, so no empty vector is stored for the name.
        if( strValue == null || strValue.length < 1 )
        {
            return;
        }

        Vector<String> vect = this._hashParamter.get( strName );

        if( vect == null )
        {
            vect = new Vector<String>( );
            this._hashParamter.put( strName, vect );
        }
        
        // Values are appended: setParameter("a","1") then setParameter("a","2") leaves [1, 2], and
        // getParameter("a") returns "2".
        for( String strData : strValue )
        {
            vect.add( strData );
        }
        
        // JexData에 존재하면 JexData에도 적용
        if( this._jexData != null && JexDomainUtil.hasField( this._jexData, strName, true ) )
        {
            // Only the first value of this call is copied, and only when the JexData has a field
            // of that name.
            JexDomainUtil.setValue( this._jexData, strName, strValue[0] );
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.ServletRequestWrapper#getParameterValues(java.lang.String)
     */
    @Override
    public String[] getParameterValues( String strName )
    {
        try
        {
            // hasField is called with false here but with true in setParameter, and this check
            // applies in view mode as well as action mode.
            if( JexPTSystem.isCheckInput() && this._jexData != null && !JexDomainUtil.hasField( this._jexData, strName, false ) )
            {
                // JexData에 종속성을 가지고 있는 경우
                return null;
            }
            
            Vector<String> vect = this._hashParamter.get( strName );

            // Container values are returned only when nothing was set in code for the name.
            if( vect == null || vect.size( ) == 0 )
                return super.getParameterValues( strName );
            else
            {
                String[] strValue = new String[vect.size( )];
                // A new array is filled on each call, so changing it does not alter the stored
                // values.
                vect.copyInto( strValue );

                return strValue;
            }
        }
        catch( Exception e )
        {
            // Any exception is printed and treated as no value.
            e.printStackTrace( );
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.ServletRequestWrapper#getParameterNames()
     */
    @Override
    public Enumeration getParameterNames( )
    {
        Enumeration orign = super.getParameterNames( );

        // With no code-set parameters, the container's enumeration is returned as is.
        if( _hashParamter == null || _hashParamter.size( ) <= 0 )
        {
            return orign;
        }

        else
        {
            // Container names come first, then code-set names; a name present in both appears
            // twice.
            Vector vect = new Vector( );
            while( orign != null && orign.hasMoreElements( ) )
            {
                vect.add( orign.nextElement( ) );
            }

            orign = this._hashParamter.keys( );

            while( orign != null && orign.hasMoreElements( ) )
            {
                vect.add( orign.nextElement( ) );
            }

            return vect.elements( );
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.ServletRequestWrapper#getParameter(java.lang.String)
     */
    @Override
    public String getParameter( String strName )
    {
        try
        {
            // Same filtering as getParameterValues, but only in action mode, so views can still
            // read undeclared parameters.
            if( JexPTSystem.isCheckInput() && this.isActionMode() && this._jexData != null && !JexDomainUtil.hasField( this._jexData, strName, false ) )
            {
                // JexData에 종속성을 가지고 있는 경우
                return null;
            }
            
            Vector<String> vect = this._hashParamter.get( strName );

            if( vect == null || vect.size( ) == 0 )
                return super.getParameter( strName );
            else
            {
                // The last value added wins, matching the example in setParameter.
                return vect.lastElement( );
            }
        }
        catch( Exception e )
        {
            e.printStackTrace( );
            return null;
        }
    }

    /**
     * <pre>ServletContext 조회</pre>
     * @return
     */
    public ServletContext getServletContext( )
    {
        return this._context;
    }
    
    // Clone 처리
    @Deprecated
    public void clon(JexWebRequest p_request)
    {
    	this.copy(p_request);
    }

    // Clone 처리
    public void copy(JexWebRequest p_request)
    {
        // Copies from this request into p_request, not the other way, and a null argument is
        // ignored. The parameter table is shared, so later setParameter calls on either request
        // affect both. The servlet context and push-message field are not copied.
        if( p_request == null )
        {
            return;
        }

        p_request._hashParamter = this._hashParamter;
        p_request._JexMode = this._JexMode;
        p_request._jexData = this._jexData;
        p_request._execute = this._execute;
        p_request._service = this._service;
    }
}
