/*
 * Shows a stream of posts, each with an author, a relative date, an optional linkified message,
 * like controls, an optional first image and an optional load-gap button. Each holder finds its
 * child views once and registers itself as their click listener. On every bind it records the
 * current row and the listener passed in by the adapter. Clicks and hashtag links are then routed
 * back to that listener together with the bound row. Because rows are recycled, each bind sets the
 * state of every child view it controls.
 */
package com.fendevo.android.core.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.fendevo.android.core.R;
import com.fendevo.android.core.model.MediaAttachment;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.utils.IncrowdLinkify;
import com.fendevo.android.core.utils.stylar.Stylar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MediaStreamAdapter extends ContentAdapter<MediaItem, MediaStreamAdapter.MediaRowContent, MediaStreamAdapter.MediaRowViewHolder>
{
	public static class MediaRowContent implements Content<MediaItem>
	{
		private MediaItem content;


		public MediaRowContent(MediaItem mediaItem)
		{
			content = mediaItem;
		}

		@Override
		public MediaItem getContent()
		{
			return content;
		}
	}



	public static class MediaRowViewHolder extends ViewHolder implements View.OnClickListener
	{
		private final Button mCountButton;
		private final Button mLikeButton;
		private final ImageView mImage;
		private final TextView mMessage;
		private final TextView mDate;
		private final TextView mUsername;
		private final View mLoadGapContainer;
		private final Button mLoadGapButton;
		private final ProgressBar mLoadGapProgress;
		private final ImageView mDeleteButton;
		
		private MediaRowContent mContent;
		private MediaRowListener mListener;


		public MediaRowViewHolder(View view)
		{
			super(view);
			mUsername = view.findViewById(R.id.username);
			mDate = view.findViewById(R.id.date);
			mMessage = view.findViewById(R.id.message);
			mImage = view.findViewById(R.id.attachment);
			mLikeButton = view.findViewById(R.id.like);
			mCountButton = view.findViewById(R.id.like_count);
			mDeleteButton = view.findViewById(R.id.delete);
			mLoadGapContainer = view.findViewById(R.id.load_gap_container);
			mLoadGapButton = view.findViewById(R.id.load_gap);
			mLoadGapProgress = view.findViewById(R.id.load_gap_spinner);
			
			mImage.setOnClickListener(this);
			mLikeButton.setOnClickListener(this);
			mCountButton.setOnClickListener(this);
			mDeleteButton.setOnClickListener(this);
			mLoadGapButton.setOnClickListener(this);
		}



		/**
		 * Storing the content and listener here lets onClick report the row currently shown, not
		 * one the recycled view showed earlier.
		 */
		public void populateFrom(Context context, MediaRowContent rowContent, MediaRowListener rowListener, int position)
		{
			mListener = rowListener;
			mContent = rowContent;

			MediaItem item = rowContent.getContent();
			mUsername.setText(item.getAliasOrUsername());
			// Formats the date relative to now with one-second resolution, so a post created five
			// minutes ago reads as a "5 minutes ago" style span.
			mDate.setText(DateUtils.getRelativeTimeSpanString(item.getCreatedDate().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));
			
			if (TextUtils.isEmpty(item.getMessage()))
			{
				mMessage.setVisibility(View.GONE);
			} else
			{
				mMessage.setText(item.getMessage());
				mMessage.setVisibility(View.VISIBLE);

				// The link listener below consumes only hashtag links; for any other link it
				// returns false.
				IncrowdLinkify.linkify(mMessage, Linkify.ALL | IncrowdLinkify.HASHTAGS, mOnLinkClickedListener);
			}

			if (true == item.getDidLike())
			{
				Stylar.get().style(mLikeButton, R.style.Button_Mediastream_Cell_Liked);
				mLikeButton.setText(R.string.row_mediastream_liked);
			} else
			{
				Stylar.get().style(mLikeButton, R.style.Button_Mediastream_Cell_Like);
				mLikeButton.setText(R.string.row_mediastream_like);
			}
			
			if (true == item.isFromCurrentUser())
			{
				mDeleteButton.setVisibility(View.VISIBLE);
			} else
			{
				// INVISIBLE rather than GONE keeps the button's space, so the row layout stays the
				// same for the user's own posts and for others' posts.
				mDeleteButton.setVisibility(View.INVISIBLE);
			}
			
			
			mCountButton.setEnabled(item.getLikeCount() > 0);
			
			// The like count serves both as the plural selector and as the format argument; in
			// English, 1 picks the singular form and 3 picks the plural form showing 3.
			mCountButton.setText(context.getResources().getQuantityString(R.plurals.mediastream_like_count, item.getLikeCount(), item.getLikeCount()));



			// Hiding the spinner and re-enabling the button here undoes the state that an earlier
			// click on this recycled row left behind.
			if (true == item.getGapAfterItem())
			{
				mLoadGapContainer.setVisibility(View.VISIBLE);
				mLoadGapButton.setVisibility(View.VISIBLE);
				mLoadGapProgress.setVisibility(View.GONE);
				mLoadGapButton.setEnabled(true);
			} else
			{
				mLoadGapContainer.setVisibility(View.GONE);
				mLoadGapButton.setEnabled(false);
			}

			
			// Only the first attachment is shown.
			MediaAttachment attachment = CollectionUtils.first(item.getAttachments());
			if (attachment != null)
			{
				ImageLoader.getInstance().displayImage(attachment.getLinkUri(), mImage);
				mImage.setVisibility(View.VISIBLE);
			} else
			{
				// Cancelling the pending load stops an image still loading for the row's previous
				// item from appearing in a row that has none.
				ImageLoader.getInstance().cancelDisplayTask(mImage);
				mImage.setImageDrawable(null);
				mImage.setVisibility(View.GONE);
				mImage.invalidate();
			}
		}


		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.like)
			{
				mListener.onLikeButtonClicked(mContent);
			}
			else
			if (id == R.id.like_count)
			{
				mListener.onLikeCountClicked(mContent);
			}
			else
			if (id == R.id.attachment)
			{
				mListener.onImageClicked(mContent);
			}
			else
			if (id == R.id.delete)
			{
				mListener.onDeleteButtonClicked(mContent);
			}			
			else
			if (id == R.id.load_gap)
			{
				// The spinner is shown and the button disabled before the listener is notified, so
				// repeated taps cannot request the same gap again until the row is bound again.
				mLoadGapProgress.setVisibility(View.VISIBLE);
				mLoadGapButton.setEnabled(false);
				mListener.onLoadMoreButtonClicked(mContent);
			}
		}

		
		IncrowdLinkify.OnClickListener mOnLinkClickedListener = new IncrowdLinkify.OnClickListener()
		{
			@Override
			public boolean onClick(String link)
			{
				if (link.startsWith("hashtag://"))
				{
					String hashtag = link.replace("hashtag://", "");
					mListener.onHashtagClicked(mContent, hashtag);
					return true;
				} else
				{
					return false;
				}
			}
		};
	}

	public static interface MediaRowListener
	{
		void onLikeButtonClicked(MediaRowContent rowContent);
		
		void onHashtagClicked(MediaRowContent rowContent, String hashtag);

		void onLikeCountClicked(MediaRowContent rowContent);

		void onImageClicked(MediaRowContent rowContent);

		void onLoadMoreButtonClicked(MediaRowContent rowContent);

		void onDeleteButtonClicked(MediaRowContent rowContent);
	}

	
	private MediaRowListener mRowListener;

	
	public MediaStreamAdapter(Context context, int rowLayoutId, List<MediaRowContent> objects, MediaRowListener listener)
	{
		super(context, rowLayoutId, MediaRowViewHolder.class, objects);
		mRowListener = listener;
	}



	@Override
	public void populate(MediaRowContent rowContent, MediaRowViewHolder holder, int position)
	{
		holder.populateFrom(getContext(), rowContent, mRowListener, position);
	}
}
