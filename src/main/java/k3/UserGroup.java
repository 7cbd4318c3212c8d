/*
 * Holds a public group string and a public int named realtime.
 */
package k3;

public class UserGroup {
    public String group;
    public int realtime;
}
