/*
 * Holds one Message at a time. obtain stores it and returns this for chaining, and sendAtFront or
 * zza then sends it, clears the field and recycles this holder.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzdg;
import com.google.android.gms.internal.ads.zzec;

/**
 * A pooled {@link Message} holder that is handed back to a {@link MessagePool} once sent.
 */
public final class PooledMessage
		implements zzdg
{

	@Nullable
	public Message message;

	public PooledMessage()
	{
		// This constructor always throws NullPointerException, so usable instances come from the
		// zzec constructor.
		throw null;
	}

	public final PooledMessage obtain(Message message, MessagePool messagePool)
	{
		this.message = message;
		return this;
	}

	public final boolean sendAtFront(Handler target)
	{
		Message message = this.message;
		// Fails fast with NullPointerException when no message was obtained, before anything is
		// sent.
		message.getClass();
		boolean success = target.sendMessageAtFrontOfQueue(message);
		// The field is cleared before recycling so that a pooled holder keeps no reference to a
		// message it has already sent.
		this.message = null;
		MessagePool.recycle(this);
		return success;
	}

	/**
	 * Sends the message.
	 */
	@Override
	public final void zza()
	{
		Message message = this.message;
		message.getClass();
		message.sendToTarget();
		this.message = null;
		MessagePool.recycle(this);
	}

	public PooledMessage(zzec owner)
	{
	}
}
