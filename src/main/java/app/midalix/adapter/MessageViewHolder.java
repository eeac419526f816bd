/*
 * Holds the title, body, date and strip image views of one message row. They are looked up once by
 * id, so binding code can set them without repeated findViewById calls.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

public final class MessageViewHolder extends RecyclerView.ViewHolder {
   public final TextView messageBody;
   public final TextView messageDate;
   public final TextView messageTitle;
   public final ImageView stripImage;

   public MessageViewHolder(View itemView) {
      super(itemView);
      this.messageTitle = (TextView)itemView.findViewById(ViewIds.lp_msg_title);
      this.messageBody = (TextView)itemView.findViewById(ViewIds.lp_msg_body);
      this.messageDate = (TextView)itemView.findViewById(ViewIds.lp_msg_date);
      this.stripImage = (ImageView)itemView.findViewById(ViewIds.lp_strip);
   }
}
