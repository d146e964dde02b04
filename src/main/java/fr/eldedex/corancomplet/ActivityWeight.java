/*
 * Immutable value holding a component, a time and a float weight, with equality and hashing over
 * all three fields so that equal values hash alike.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityWeight {
   public final ComponentName activity;
   public final long time;
   public final float weight;

   public ActivityWeight(ComponentName activity, long time, float weight) {
      this.activity = activity;
      this.time = time;
      this.weight = weight;
   }

   /**
    * Builds the component from a flattened string; a string that unflattenFromString cannot parse
    * leaves activity null, which equals and hashCode both accept.
    */
   public ActivityWeight(String activity, long time, float weight) {
      this(ComponentName.unflattenFromString(activity), time, weight);
   }

   public final String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("[");
      sb.append("; activity:").append(this.activity);
      sb.append("; time:").append(this.time);
      // BigDecimal of the widened float prints its exact binary value, e.g. 0.1f appears as
      // 0.100000001490116119384765625.
      sb.append("; weight:").append(new BigDecimal((double)this.weight));
      sb.append("]");
      return sb.toString();
   }

   public final boolean equals(Object o) {
      boolean result;
      if(this == o) {
         result = true;
      } else if(o == null) {
         result = false;
      } else if(this.getClass() != o.getClass()) {
         result = false;
      } else {
         ActivityWeight other = (ActivityWeight)o;
         if(this.activity == null) {
            if(other.activity != null) {
               return false;
            }
         } else if(!this.activity.equals(other.activity)) {
            return false;
         }

         if(this.time != other.time) {
            result = false;
         } else if(Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
            result = false;
         } else {
            result = true;
         }
      }

      return result;
   }

   public final int hashCode() {
      int activityHash;
      if(this.activity == null) {
         activityHash = 0;
      } else {
         activityHash = this.activity.hashCode();
      }

      // The time's high 32 bits are XORed onto its low 32 before narrowing, so both halves affect
      // the hash.
      return ((31 * (31 + activityHash) + (int)(this.time ^ this.time >>> 32)) * 31) + Float.floatToIntBits(this.weight);
   }
}
