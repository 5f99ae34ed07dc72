/*
 * Empty public marker class in package b with no fields or methods.
 */
package b;

public class ExternalMarker1 {
}
