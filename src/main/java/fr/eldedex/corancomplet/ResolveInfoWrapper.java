/*
 * Pairs a resolved component with a mutable weight so a list of them can be ranked. Ordering,
 * equality and hash code all use only the weight's bit pattern. Two wrappers with equal weights
 * are therefore equal whatever they wrap.
 */
package fr.eldedex.corancomplet;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveInfoWrapper implements Comparable<ResolveInfoWrapper> {
	final RankingManager owner;
    /** 
     * The resolve info. 
     */  
    public final ResolveInfo resolveInfo;  
      
    /** 
     * The weight. 
     */  
    public float weight;  
      
    /**
     * Instantiates a new resolve info wrapper.  
     */  
    public ResolveInfoWrapper(RankingManager rankingmanager, ResolveInfo resolveinfo) {  
        owner = rankingmanager;
        this.resolveInfo = resolveinfo;  
    }
	 
	/** Orders by descending weight. */
	@Override
	public int compareTo(ResolveInfoWrapper other) {
		// For non-negative weights the bit patterns grow with the value. Example: with this at
		// 2.0f (0x40000000) and other at 1.0f (0x3F800000), the result is negative, so the heavier
		// wrapper sorts first.
		return Float.floatToIntBits(other.weight) - Float.floatToIntBits(weight);
	}
	 
    @Override  
    public boolean equals(Object obj) {  
        if (this == obj)  
            return true;  
        if (obj == null)  
            return false;  
        if (getClass() != obj.getClass())  
            return false;  
        ResolveInfoWrapper other = (ResolveInfoWrapper) obj;  
      
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))  
            return false;  
        return true;  
    }  
  
    @Override  
    public int hashCode() {  
        final int prime = 31;  
        int result = 1;  
      
        result = prime * result + Float.floatToIntBits(weight);  
      
        return result;  
    }  
  
    @Override  
    public String toString() {  
        StringBuilder builder = new StringBuilder();  
        builder.append("[");  
        builder.append("resolveInfo:").append(resolveInfo.toString());  
        // BigDecimal prints the exact binary value of the float, so 0.1f shows as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));  
        builder.append("]");  
        return builder.toString();  
    } 
}
