package game11;

/** Stand-in: the classes' registration (regClass in their static blocks) is not rebuilt and does nothing. */
public class Static {

	public static void regClass(int id) {
	}
}
