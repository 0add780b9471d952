/*
 * Declares an empty public class with no fields or methods.
 */
package cz.pelraren.pexeso.core.utils.MobileWaiterUtils;

public class MobilWaiterCon {

}
