/*
 * Shows a stop's messages as a vertical card: the first message is always visible, and the rest
 * stay hidden behind a "more" label that gives their count. MessageView rows are created on
 * demand, kept in views and inserted ahead of the label, so the label stays at the bottom.
 * setMessages fills the first row and collapses, and tapping the label expands with an animation.
 * When a row calls setShown, the message id goes to ShownMessagesHandler, the message is removed
 * from the list and the card is redrawn.
 */
package air.ru.samis.pribyvalka63.stopinfo.ui;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.messages.ShownMessageMarker;
import air.ru.samis.pribyvalka63.messages.ShownMessagesHandler;
import air.ru.samis.pribyvalka63.messages.entities.UserMessage;
import air.ru.samis.pribyvalka63.messages.ui.MessageView;
import air.ru.samis.pribyvalka63.ui.UiUtils;
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StopMessagesView extends LinearLayout implements View.OnClickListener, ShownMessageMarker{
  
  private TextView lblMore;
  private List<MessageView> views = new ArrayList<MessageView>();
  private List<? extends UserMessage> messages;

  public StopMessagesView(Context context) {
    super(context);
    init(context);
  }
  
  /**
   * Creates rows up to count and never removes any; adding at index i places each row before
   * lblMore, and the tag holds the row position.
   */
  private void addMissingRows(int count){
    Context context = getContext();
    for(int i = views.size(); i < count; i++){
      MessageView view = MessageView.instance(context, this);
      views.add(view);
      view.setMode(2);
      addView(view, i);
      view.setTag(i);
    }
  }
  
  private void init(Context context){
    Resources res = getResources();
    setOrientation(LinearLayout.VERTICAL);
    setGravity(Gravity.CENTER_HORIZONTAL);
    setPadding(
        Math.round(res.getDimension(R.dimen.arrival_list_element_padding_left)) + Math.round(res.getDimension(R.dimen.arrival_list_margin_lr)),  
        0, 
        Math.round(res.getDimension(R.dimen.arrival_list_element_padding_right)) + Math.round(res.getDimension(R.dimen.arrival_list_margin_lr)),
        Math.round(res.getDimension(R.dimen.arrival_list_element_padding_bottom))
    );
    this.lblMore = new TextView(context);
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    addView(lblMore,params );
    lblMore.setOnClickListener(this);
    lblMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_spoiler, 0);
    lblMore.setCompoundDrawablePadding(Math.round(res.getDimension(R.dimen.space_size)));
    lblMore.setPadding(0,0,0,Math.round(res.getDimension(R.dimen.arrival_list_element_padding_bottom)));
    setGravity(Gravity.CENTER_HORIZONTAL);
    OpenSansFont.getInstance().apply(lblMore);
    setBackgroundResource(R.drawable.list_element_tile_inset);
    // One row exists from the start so setMessages can fill views.get(0).
    addMissingRows(1);
  }

  public void setMessages(List<? extends UserMessage> messages){
    // An empty list is ignored and earlier messages stay; until the first non-empty call messages
    // is null, so expand, collapse and setShown must not run.
    if (messages.size() == 0) return;
    this.messages = messages;
    views.get(0).setData(messages.get(0));
    views.get(0).setTag(0);
    collapse();
  }
  
  public void expand(){
    // Height is read before the extra rows show so the animation starts from the collapsed size.
    int initialHeight = getMeasuredHeight();
    addMissingRows(messages.size());
    // Starts at 1 because row 0 already holds the first message.
    for(int i = 1, size = messages.size(); i < size; i++){
      MessageView view = views.get(i);
      view.setData(messages.get(i));      
      view.setVisibility(View.VISIBLE);
    }
    lblMore.setVisibility(View.GONE);
    UiUtils.AnimationHelper.expand(this, initialHeight, null);
  }
  
  public void collapse(){
    // Also hides rows left over from an earlier, longer list.
    for(int i = 1, size = views.size(); i < size; i++){
      views.get(i).setVisibility(View.GONE);
    }
    // Example: 4 messages leave 3 hidden, and the label's plural text uses 3.
    int size = messages.size()-1;
    if (size == 0) lblMore.setVisibility(View.GONE);
    else{
      lblMore.setVisibility(View.VISIBLE);
      lblMore.setText(getResources().getQuantityString(R.plurals.MoreMessagesAround, size, size));
    }
  }

  @Override
  public void onClick(View v) {
    if (v == lblMore) expand();
    
  }

  @Override
  public void setShown(int position) {
    // Removes from the same list object passed to setMessages, so the caller's list changes; a
    // single remaining message is marked shown but stays on screen.
    ShownMessagesHandler.getInstance().setShown(messages.get(position).id);
    if (messages.size() > 1){
      messages.remove(position);
      setMessages(messages);
    }
  }
  
}
