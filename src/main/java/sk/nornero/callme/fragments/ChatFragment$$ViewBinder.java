/*
 * Looks up the five views that ChatFragment binds by id in the inflated layout and casts each into
 * its field. It also attaches debounced click listeners to the send and smileys buttons, which
 * call the fragment's handlers. Unbind sets each assigned field back to null, so the fragment
 * holds no references to a discarded view tree.
 */
package sk.nornero.callme.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import sk.nornero.callme.R;

public class ChatFragment$$ViewBinder<T extends ChatFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The send button backs both a field and a click method, so it is looked up once and the same
    // view is used for the cast and the listener.
    view = finder.findRequiredView(source, R.id.Fragment_Chat_Button_sendMessage, "field 'mSendMessage' and method 'onSendMessageClicked'");
    target.mSendMessage = finder.castView(view, R.id.Fragment_Chat_Button_sendMessage, "field 'mSendMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onSendMessageClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.Fragment_Chat_EditText_chatMessage, "field 'mChatMessage'");
    target.mChatMessage = finder.castView(view, R.id.Fragment_Chat_EditText_chatMessage, "field 'mChatMessage'");
    // The smileys button follows the same pattern as the send button: one lookup serves both the
    // field and the click listener.
    view = finder.findRequiredView(source, R.id.Fragment_Chat_Button_showSmileys, "field 'mShowSmileys' and method 'onShowSmileysClick'");
    target.mShowSmileys = finder.castView(view, R.id.Fragment_Chat_Button_showSmileys, "field 'mShowSmileys'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onShowSmileysClick();
      }
    });
    view = finder.findRequiredView(source, android.R.id.list, "field 'list'");
    target.list = finder.castView(view, android.R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.Fragment_Chat_LinearLayout_main, "field 'mChatLayout'");
    target.mChatLayout = finder.castView(view, R.id.Fragment_Chat_LinearLayout_main, "field 'mChatLayout'");
  }

  /**
   * Listeners stay attached to the views; only the fragment's references are cleared.
   */
  @Override public void unbind(T target) {
    target.mSendMessage = null;
    target.mChatMessage = null;
    target.mShowSmileys = null;
    target.list = null;
    target.mChatLayout = null;
  }
}
