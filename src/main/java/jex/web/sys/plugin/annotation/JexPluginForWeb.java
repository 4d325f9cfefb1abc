package jex.web.sys.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets this annotation be read by reflection on plugin classes.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JexPluginForWeb {
	/**
	 * 사용자 구분 및 기타 사항 구분해 줄 ID 값입니다.
	 *
	 */
	public String id();
	/**
	 * 구분을 위한 이름 입니다.
	 *
	 */
	public String name();
}
