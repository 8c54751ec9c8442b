/*
 * Declares a string-receiving callback and a nested holder interface for reading and writing one
 * string.
 */
package unnamed;

public interface TextCallback {

  void onText(String text);

  interface TextHolder {
    void setText(String text);
    String getText();
  }

}
