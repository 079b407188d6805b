/*
 * Contract for the back end that StackLog forwards to: one method per level in three shapes. The
 * category carries StackLog's global tag, and the message arrives already formatted.
 */
package dravonia.yatoyato.ennlibs.core.log;

/**
 * getTargetMethodIndexInTraceStack picks which stack frame supplies class, method, line and file
 * text; a negative value turns that text off.
 */
public interface Logger {

	// [Log] : Error
	public void e(String category, String message, Throwable throwable);

	public void e(String category, String message);

	public void e(String category, Throwable throwable);

	// [Log] : Warning
	public void w(String category, String message, Throwable throwable);

	public void w(String category, String message);

	public void w(String category, Throwable throwable);

	// [Log] : Information
	public void i(String category, String message, Throwable throwable);

	public void i(String category, String message);

	public void i(String category, Throwable throwable);

	// [Log] : Debug
	public void d(String category, String message, Throwable throwable);

	public void d(String category, String message);

	public void d(String category, Throwable throwable);

	// [Log] : Verbose
	public void v(String category, String message, Throwable throwable);

	public void v(String category, String message);

	public void v(String category, Throwable throwable);

	// [GetInt] : ログを出力したい対象となるメソッドのスタックトレース位置を取得
	public int getTargetMethodIndexInTraceStack();
}
