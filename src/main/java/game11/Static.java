package game11;

public class Static {

	public static void regClass(int id) {
	}
}
