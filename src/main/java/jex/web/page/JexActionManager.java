/*
 * Declares an empty class with no fields or methods.
 */
package jex.web.page;

public class JexActionManager {
}
