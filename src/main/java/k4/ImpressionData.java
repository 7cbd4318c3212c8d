/*
 * Public mutable fields for one impression; slotIndex starts at -1 rather than 0.
 */
package k4;

public class ImpressionData {
    public String placement;
    public int groupId;
    public int levelId;
    public int adType;
    public String callToAction;
    public String cacheUsage;
    public int slotIndex = -1;
}
