/*
 * Text-carrying state: setting the value stores it, invalidates the state and returns itself for
 * chaining.
 */
package amazon.fluid.widget;

public class TextState extends State {

    private CharSequence mText;

    public TextState(int id) {
        super(id);
    }

    public CharSequence getText() {
        return mText;
    }

    public TextState setValue(CharSequence value) {
        mText = value;
        invalidate();
        return this;
    }

}
