/*
 * Runs a JEX web service in two steps: an optional action page included through the request
 * dispatcher, then either a view page that is forwarded to (perfomAction) or an optional result
 * format page that is also included (performJsonAction). The overloads taking an id or JexData
 * look up the service, attach the JexData to the request and register it with JexPTCommonUtil,
 * then call the overload that takes the service info. That overload checks the service's use flag
 * and service time, and calls the interceptor chain's startService before the pages and endService
 * after them. On failure it rolls back when JexErrorManager says the error needs it, then
 * rethrows.
 */
package jex.web.ext;

import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import jex.JexContext;
import jex.data.JexData;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexErrorManager;
import jex.sys.JexSystem;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.web.JexPTCommonUtil;
import jex.web.JexPTContext;
import jex.web.JexPTSystem;
import jex.web.exception.JexWebBIZException;
import jex.web.sys.JexWebServiceInfo;

public class JexPTTaskUtil
{
    private static final JexLogger LOG = JexLogFactory.getLogger(JexPTTaskUtil.class);

    public static final String KEY_INIT_PAGE  = "__INIT_PAGE__";
    /**
     * Attribute name under which a request may hold another ServletRequest; getRootRequest follows
     * it to find the request that supplies the dispatcher.
     */
    public static final String KEY_REQUEST    = "__ORG_REQUEST__";
    public static final String KEY_RESPONSE   = "__ORG_RESPONSE__";

    public static final String KEY_RESPONSE_IMPL   = "bridge";
    
    /**
     * Looks up the service by id. When the service has an action domain, a new JexData for that
     * domain is created, set on the request, registered with JexPTCommonUtil and filled from
     * reqData. Without an action domain the request keeps whatever JexData it already had, and
     * reqData is ignored.
     */
    public static void perfomAction( String strServiceId, Map<?, ?> reqData, JexWebRequest request, JexWebResponse response ) throws Throwable
    {
        JexWebServiceInfo service = JexPTSystem.getJexServiceInfo( strServiceId );
        JexData jexData = null;
        
        if( service.getActionDomain() != null )
        {
            jexData = JexSystem.createJexData( service.getActionDomain() );
            request.setJexData( jexData );
            JexPTCommonUtil.getInstace( request, response, jexData );
        }
        
        // 변환
        if( jexData != null && reqData != null )
        {
            // Copies the map's entries into the matching fields of the new JexData before any
            // action runs.
            JexDomainUtil.setJSON2JexData( jexData, reqData );
        }
        perfomAction( service, request, response );
    }
    
    public static void perfomAction( JexData jexData, JexWebRequest request, JexWebResponse response ) throws Throwable
    {
        // The service is found from the JexData's own id, so the caller's JexData decides which
        // service runs.
        JexWebServiceInfo service = JexPTSystem.getJexServiceInfo( jexData.get_Id() );
        request.setJexData( jexData );
        JexPTCommonUtil.getInstace( request, response, jexData );
        
        perfomAction( service, request, response );
    }
    
    /**
     * Action 정보를 수행한다.
     * @param service
     * @param request
     * @param response
     * @throws Throwable
     */
    public static void perfomAction( JexWebServiceInfo service, JexWebRequest request, JexWebResponse response ) throws Throwable
    {
        JexPTContext jexCon = null;
        
        // The input JexData is read once here, so startService and endService both receive the
        // object that was on the request before the action ran.
        JexData inData = request.getJexData();
        
        try
        {
            // 서비스 사용여부 점검
            if (!service.isSvcUseYn())
            {
            	// A disabled service fails with JEXS3000006; when the service carries its own
            	// message, that message is passed along and forced to be shown to the user.
            	if (service.getSvcUseErrorMsg() == null)
            	{
            		throw new JexException( "JEXS3000006");
            	}
            	else
            	{
            		JexException je = new JexException( "JEXS3000006", service.getSvcUseErrorMsg());
            		je.forceUserMessage();
            		throw je;
            	}
            }
            
            // 서비스 사용시간 점검
            if (!(service.getServiceTimeInfo() == null || service.getServiceTimeInfo().isValidServiceTime()))
            {
            	// Reached only when time info exists and reports the current time as invalid; a
            	// service with no time info has no time limit.
            	if (service.getServiceTimeInfo().getTimeErrorMessage() != null)
            	{
            		JexException je =  new JexException( "JEXS3000000", service.getServiceTimeInfo().getTimeErrorMessage());
            		je.forceUserMessage();
            		throw je;
            	}
            	else
            	{            	
            		throw new JexException( "JEXS3000000" );
            	}
            }
            
            // 컨텍스트 초기화
            jexCon = JexPTContext.getJexContext();            
            // jexCon is assigned only after the use and time checks, so failures from those checks
            // skip the rollback in the catch block.
            String strNextPage = null;            
            
            // 호출 파라메터 설정
            JexPTCommonUtil util = JexPTCommonUtil.getInstace( request, response ); 
                
            // 인터셉터 체인 설정
            if (JexPTContext.hasJexContext() && JexPTContext.getJexContext().getJexInterceptorChain() != null)
            {
                // startService runs only when a context with an interceptor chain exists; the
                // request and response are passed as an extra argument array.
                JexContext.getJexContext().getJexInterceptorChain().startService( service, inData, new Object[] { request, response });
            }
                
            // A service with no action id goes straight to the view step.
            if( service.getActionId() == null )
            {
                // Action이 없는 경우는 다음단계로 진행
            }
            else
            {
                // Resolves the action id to a page path; it is stored on util before the null
                // check, so util holds null when no page is mapped.
                strNextPage = JexPTSystem.getAction( service.getActionId() );
                
                // View Render 경로 설정
                util.setPathURL( strNextPage );
                
                if( strNextPage == null )
                {
                    if( LOG.isDebug() )
                    {
                        LOG.debug( "Action id : " + service.getActionId() + " 에 대한 페이지 정보가 없습니다." );
                    }
                    
                    // An action id that maps to no page fails with JEXS3000001, carrying the
                    // service id and the action id.
                    throw JexExceptionManager.toJexException( "JEXS3000001", service.getId(), service.getActionId() );
                }
                
                // Action 을 호출한다.
                if( LOG.isDebug() )
                {
                    LOG.debug( "Action 호출 :: " + strNextPage );
                }
                
                // The action page is included, and any response status other than -1 or 200 ends
                // the run with an exception.
                processAction( strNextPage, request, response, service );
                
                if( LOG.isDebug() )
                {
                    LOG.debug( "Action 호출 완료 :: " + strNextPage + ":: State :: " + response.getStatus() );
                }
            }
            
            // The view page comes from the service's viewer info and the context language, and
            // replaces the action path on util. This flow passes false as the second argument,
            // where the JSON flow passes true.
            strNextPage = JexPTSystem.getUI( service.getViewerInfo( util, false ), jexCon.getLang() );
    
            // View Render 경로 설정
            util.setPathURL( strNextPage );
            
            if( strNextPage == null )
            {
                if( LOG.isDebug() )
                {
                    LOG.debug( "View 정보가 없습니다. " + service.getId() + ":" + service.getViewerInfo( util, false ) );
                }
                
                // A missing view page fails with the same code as a missing action page, carrying
                // the viewer info instead of the action id.
                throw JexExceptionManager.toJexException( "JEXS3000001", service.getId(), service.getViewerInfo( util, false ) );
            }
            
            if( LOG.isDebug() )
            {
                LOG.debug( "UI 호출 :: " + strNextPage );
            }
            
            // The view is forwarded to rather than included, so it produces the response that
            // reaches the client.
            processUI( strNextPage, request, response, service );
            
            if( LOG.isDebug() )
            {
                LOG.debug( "UI 호출 완료 :: " + strNextPage + ":: State :: " + response.getStatus() );
            }
    
            // 인터셉터 체인 설정
            if( JexPTContext.hasJexContext() && JexPTContext.getJexContext().getJexInterceptorChain() != null )
            {
                // On success endService receives the result data collected by util.
                JexContext.getJexContext().getJexInterceptorChain().endService( service, inData, util.getResultData(), new Object[] { request, response });
            }
        }
        catch( Throwable e )
        {
            // Any throwable from the try, including the use and time checks, is logged at error
            // level when enabled. It is then rolled back if a context was obtained, reported to
            // endService and rethrown unchanged.
            if( LOG.isError() ) LOG.error( "PTTask execute ::", e );
            
            if( jexCon != null ) 
            {
                processRollbackState( jexCon, e );
            }
    
            // 인터셉터 체인 설정
            if( JexPTContext.hasJexContext() && JexPTContext.getJexContext().getJexInterceptorChain() != null )
            {
                JexContext.getJexContext().getJexInterceptorChain().endService( service, inData, e, new Object[] { request, response });
            }
    
            throw e;
        }
    }
    
    /**
     * JSON counterpart of the JexData overload: the service is chosen by the JexData's id, and the
     * JexData is attached before running.
     */
    public static void performJsonAction( JexData jexData, JexWebRequest request, JexWebResponse response ) throws Throwable
    {
        JexWebServiceInfo service = JexPTSystem.getJexServiceInfo( jexData.get_Id() );
        request.setJexData( jexData );
        JexPTCommonUtil.getInstace( request, response, jexData );
        
        performJsonAction( service, request, response );
    }
    
    /**
     * JSON 요청에 대한 수행
     * @param strServiceId
     * @param reqData
     * @param request
     * @param response
     */
    public static void performJsonAction( String strServiceId, Map<?, ?> reqData, JexWebRequest request, JexWebResponse response ) throws Throwable
    {
        // Same setup as the id-based perfomAction, but also logs the filled JexData as JSON, or
        // the missing input, when debug logging is on.
        JexWebServiceInfo service = JexPTSystem.getJexServiceInfo( strServiceId );
        JexData jexData = null;

        if( service.getActionDomain() != null )
        {
            jexData = JexSystem.createJexData( service.getActionDomain() );
            request.setJexData( jexData );
            JexPTCommonUtil.getInstace( request, response, jexData );
        }
        
        // 변환
        if( jexData != null && reqData != null )
        {
            JexDomainUtil.setJSON2JexData( jexData, reqData );

            if( LOG.isDebug() )
            {
                LOG.debug( "입력값 설정 :: " + strServiceId + "::" + JexDomainUtil.toJSONString( jexData ) );
            }
        }
        else
        {
            if( LOG.isDebug() )
            {
                LOG.debug( "입력값 설정 없음 :: " + strServiceId + "::" + jexData + "::" + reqData );
            }
        }
        
        performJsonAction( service, request, response );
    }
    
    /**
     * Differs from the view flow in four ways. It marks the request with an execute tag, uses no
     * custom messages for the use and time checks, and switches the response to action mode first.
     * It ends by including an optional result format page instead of forwarding to a view.
     */
    public static void performJsonAction( JexWebServiceInfo service, JexWebRequest request, JexWebResponse response ) throws Throwable
    {
        // 실행 구분자 설정
        if( request.getAttribute( "__KEY_EXECUTE_TAG__" ) == null )
        {
            request.setAttribute( "__KEY_EXECUTE_TAG__", "__KEY_EXECUTE_TAG__" );
        }
        
        JexPTContext jexCon = null;
        JexData inData = request.getJexData();
        
        try
        {
            // 서비스 사용여부 점검
            if (!service.isSvcUseYn())
            {
                // Unlike the view flow, the service's own disabled and time messages are not used
                // here.
                throw new JexException( "JEXS3000006"); 
            }
            
            // 서비스 사용시간 점검
            if (!(service.getServiceTimeInfo() == null || service.getServiceTimeInfo().isValidServiceTime()))
            {
                throw new JexException( "JEXS3000000" );
            }
    
            // Action 호출임을 알리기 
            response.setActionMode();
            
            // 컨텍스트 초기화
            jexCon = JexPTContext.getJexContext();            
            String strNextPage = null;            
            
            // 호출 파라메터 설정
            JexPTCommonUtil util = JexPTCommonUtil.getInstace( request, response );
            
            // 인터셉터 체인 설정
            if( JexPTContext.hasJexContext() && JexPTContext.getJexContext().getJexInterceptorChain() != null )
            {
                JexContext.getJexContext().getJexInterceptorChain().startService( service, inData, new Object[] { request, response });
            }
            
            if( service.getActionId() == null )
            {                
                // Action이 없는 경우는 다음단계로 진행
            }
            else
            {
                // Unlike the view flow, the action path is not passed to util.
                strNextPage = JexPTSystem.getAction( service.getActionId() );
            
                if( strNextPage == null )
                {
                    if( LOG.isDebug() )
                    {
                        LOG.debug( "Action id : " + service.getActionId() + " 에 대한 페이지 정보가 없습니다." );
                    }
                    
                    throw JexExceptionManager.toJexException( "JEXS3000001", service.getId(), service.getActionId() );
                }
            
                // Action 을 호출한다.
                if( LOG.isDebug() )
                {
                    LOG.debug( "Action 호출 :: " + strNextPage );
                }
                
                processAction( strNextPage, request, response, service );
                
                if( LOG.isDebug() )
                {
                    LOG.debug( "Action 호출 완료 :: " + strNextPage + ":: State :: " + response.getStatus() );
                }
            }
            
            if( LOG.isDebug() )
            {
                LOG.debug( "Action FormatPage 호출:: " + strNextPage );
            }
            
            // 결과 포맷 페이지 처리
            strNextPage = JexPTSystem.getUI( service.getViewerInfo( util, true), JexUtil.getUserLang());
            
            // A missing format page is not an error: the step is skipped and only the action's
            // output stays in the response. A format page that exists is included like an action,
            // so its status is checked too.
            if( strNextPage != null)
            {
                processAction( strNextPage, request, response, service );
            }
            
            if( LOG.isDebug() )
            {
                LOG.debug( "Action FormatPage 호출 완료 :: " + strNextPage + ":: State :: " + response.getStatus() );
            }

            // 인터셉터 체인 설정
            if( JexPTContext.hasJexContext() && JexPTContext.getJexContext().getJexInterceptorChain() != null )
            {
                JexContext.getJexContext().getJexInterceptorChain().endService( service, inData, util.getResultData(), new Object[] { request, response });
            }
        }
        catch( Throwable e )
        {
            // Same failure handling as the view flow, but without the error log.
            if( jexCon != null ) 
            {
                processRollbackState( jexCon, e );
            }
    
            // 인터셉터 체인 설정
            if( JexPTContext.hasJexContext() && JexPTContext.getJexContext().getJexInterceptorChain() != null )
            {
                JexContext.getJexContext().getJexInterceptorChain().endService( service, inData, e, new Object[] { request, response });
            }
    
            throw e;
        }
    }
    
    /**
     * Action 을 호출한다.
     * dispatch.include 수행
     * 
     * @param p_strPagePath
     * @param p_request
     * @param p_response
     * @param service
     * @throws Throwable
     */
    protected static void processAction( String p_strPagePath, JexWebRequest p_request, JexWebResponse p_response, JexWebServiceInfo service ) throws Throwable
    {
        // Includes the page in action mode. The execute tag is set if absent, the util instance
        // for this request and response is obtained, and both request and response report action
        // mode while the page runs.
        if( p_request.getAttribute( "__KEY_EXECUTE_TAG__" ) == null )
        {
            p_request.setAttribute( "__KEY_EXECUTE_TAG__", "__KEY_EXECUTE_TAG__" );
        }
        JexPTCommonUtil.getInstace( p_request, p_response );
    
        try
        {
            // Action을 처리중임을 알림
            p_request.setActionMode();
            p_response.setActionMode();
    
            // The dispatcher comes from the root request, while the page receives the JEX
            // wrappers, so it sees their parameters, JexData and modes.
            getRootRequest( p_request ).getRequestDispatcher( p_strPagePath ).include( p_request, p_response );
            
            // Status -1 and 200 count as success. Any other status, for example 500, throws
            // JexWebBIZException JEXS0000000 with the text "500".
            if( p_response.getStatus() == -1 || p_response.getStatus() == HttpServletResponse.SC_OK )
            {
                // do nothing
            }
            else
            {
                throw new JexWebBIZException( "JEXS0000000",
                        String.valueOf( p_response.getStatus() ));
            }
        }
        finally
        {
            // View mode is restored even when the include or the status check throws, so later
            // code does not see action mode left over.
            p_request.setViewMode();
            p_response.setViewMode();
        }
    }
    
    /**
     * 화면 처리
     * 
     * @param p_strPagePath
     * @throws Throwable
     */
    protected static void processUI( String p_strPagePath, JexWebRequest p_request, JexWebResponse p_response, JexWebServiceInfo p_service ) throws Throwable
    {
    	JexPTCommonUtil.getInstace( p_request, p_response );
        JexContext jexCon = JexContext.getJexContext();
    
        try
        {
            p_response.setViewMode();
            p_request.setViewMode();
    
            // The view runs in view mode through forward on the root request's dispatcher.
            getRootRequest( p_request ).getRequestDispatcher( p_strPagePath ).forward( p_request, p_response );
    
            if( p_response.getStatus() == -1 || p_response.getStatus() == HttpServletResponse.SC_OK )
            {
                // do nothing
            }
            else
            {
                throw new JexWebBIZException( "JEXS0000000",
                        String.valueOf( p_response.getStatus() ));
            }
        }
        catch( Throwable e )
        {
            // Rolls back and rethrows; the catch block in perfomAction also passes the same
            // throwable to processRollbackState.
            processRollbackState( jexCon, e );
            throw e;
        }
    }
    
    /**
     * Rolls back only when a context with a resource manager is given and
     * JexErrorManager.checkTransactionRollback accepts the error. Anything thrown during this is
     * printed and swallowed, so the caller's original throwable is what propagates.
     */
    public static void processRollbackState( JexContext p_jexCon, Throwable e )
    {
        try
        {            
            if( p_jexCon != null && p_jexCon.getJexResourceManager() != null )
            {
                if( JexErrorManager.checkTransactionRollback( e ) )
                {
                    // rollback()이 유효한 상태인지 구분
                    p_jexCon.getJexResourceManager().rollback();
                }
            }
        }
        catch( Throwable e1 )
        {
            e1.printStackTrace();
        }
    }
    
    /**
     * Finds the request to dispatch from. Wrappers are unwrapped recursively, and an unwrapped
     * request whose KEY_REQUEST attribute holds another request is followed to that one. For
     * example, a JexWebRequest around container request R yields R, unless R's attribute points to
     * R2, in which case R2 is examined the same way.
     */
    private static ServletRequest getRootRequest( ServletRequest request )
    {
        if( request instanceof HttpServletRequestWrapper )
        {
            return getRootRequest( ((HttpServletRequestWrapper)request).getRequest() );
        }
        else if( request.getAttribute( KEY_REQUEST ) instanceof ServletRequest )
        {
            ServletRequest req =  (ServletRequest)request.getAttribute( KEY_REQUEST );
            // A request whose attribute points to itself ends the search and is returned.
            if( req == request )
                return request;
            else
                return getRootRequest( req );
        }
        else
            return request;
    }
}
