/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package tv.alnovia.smarttv;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "tv.alnovia.smarttv.permission.C2D_MESSAGE";
	}
}
