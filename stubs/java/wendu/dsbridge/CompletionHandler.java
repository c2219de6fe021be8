package wendu.dsbridge;

/**
 * Part of the small working replacement for DSBridge (not served): the answer of an asynchronous
 * Java method that a page called; DWebView hands it back to the page's callback.
 */
public interface CompletionHandler<T> {
	void complete(T retValue);

	void complete();

	void setProgressData(T value);
}
