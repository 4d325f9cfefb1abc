package jex.web.sys.plugin;

import java.io.IOException;
import java.util.Map;

import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;

/**
 * 이 인터페이스를 구현한 클래스는 JexPlugin 이 구현체 클래스가 된다.<br>
 * JexPlugin 에는 JexWebRequest와 JexWebResponse 객체만을 제공하며,<br>
 * plugin 입장에서 http 요청 발생시점 에 대한 핸들링이 가능하다. <br>
 */
public interface IJexWebPlugin {
	/**
	 * 초기화 작업 수행<br>
	 * 
	 * @param config plugin 설정 값
	 */
	public void init(Map<String,String> config);

	/**
	 * http 요청을 처리한다.
	 */
	public void service(JexWebRequest request, JexWebResponse response) throws IOException;

	/**
	 * 리소스 닫힘 수행<br>
	 */
	public void destroy();
}
