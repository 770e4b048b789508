/*
 * Shows the contact list, one row per Contact. Each row has a name, a status icon and message, a
 * favourite star, an avatar, and two buttons that start a video or phone call. The code that
 * builds the adapter supplies an OnSubItemClickListener. Each bind attaches new click handlers
 * that pass the row's own contact to it, so a press always reports the contact the row currently
 * shows.
 */
package sk.nornero.callme.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.adapters.AbsIdaoAdapter;
import sk.nornero.callme.abs.adapters.AbsViewHolder;
import sk.nornero.callme.services.models.rest.Contact;
import sk.nornero.callme.views.transformations.CircleTransformation;

public class ContactsAdapter extends AbsIdaoAdapter<Contact, ContactsAdapter.ContactHolder> {

    public interface OnSubItemClickListener {
        void onVideoCallClicked(Contact contact);

        void onPhoneCallClicked(Contact contact);
    }

    /**
     * Shared by every row's camera and phone handlers; each click calls it directly, so it must be
     * non-null by the time a button is pressed.
     */
    OnSubItemClickListener onSubItemClickListener;

    public ContactsAdapter(@NonNull Context context, @NonNull Class<Contact> klass, @LayoutRes int layoutRes,
                           OnSubItemClickListener onSubItemClickListener) {
        super(context, klass, layoutRes);
        this.onSubItemClickListener = onSubItemClickListener;
    }

    @Override
    protected ContactHolder onCreateViewHolder(View view, Contact item) {
        return new ContactHolder(view);
    }

    @Override
    protected void bindView(View view, Context context, final Contact contact, ContactHolder holder) {
        holder.username.setText(contact.getName());
        holder.state.setImageResource(contact.getStatus().getIconRes());
        holder.statusMessage.setText(contact.statusMessage);
        // GONE rather than INVISIBLE, so a row that is not a favourite gives up the star's space.
        holder.favoritesStar.setVisibility(contact.favorite ? View.VISIBLE : View.GONE);
        // A new listener replaces the previous one on each bind. contact is final so the anonymous
        // handler can capture the item being bound now.
        holder.camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubItemClickListener.onVideoCallClicked(contact);
            }
        });
        holder.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubItemClickListener.onPhoneCallClicked(contact);
            }
        });

        // man_avatar shows while loading and on failure, so a contact without a working picture
        // still gets an image.
        Picasso.with(context).load(contact.profilePic200)
                .placeholder(R.drawable.man_avatar)
                .error(R.drawable.man_avatar)
                .transform(new CircleTransformation())
                .into(holder.profilePicture);
        holder.username.requestLayout();
    }

    public static class ContactHolder extends AbsViewHolder {

        @Bind(R.id.profile_picture_state)
        ImageView state;

        @Bind(R.id.contact_profile_picture)
        ImageView profilePicture;

        @Bind(R.id.username)
        TextView username;

        @Bind(R.id.status_message)
        TextView statusMessage;

        @Bind(R.id.camera)
        ImageView camera;

        @Bind(R.id.phone)
        ImageView phone;

        @Bind(R.id.favorites_star)
        ImageView favoritesStar;

        public ContactHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
