/*
 * Abstract class that declares no members or behavior.
 */
package data;

public abstract class RecordedData{
}
