/*
 * Relays ad lifecycle callbacks to a listener and tags each one with zzdtj.b(eventSource). Both
 * failure callbacks go to listener.d: zze passes its int reason, and zzf passes the error's zza
 * field. zzd, zzc, zzi and zzj go to c, b, e and g respectively. zzg, zzh and zzk do nothing.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzbk;
import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.internal.ads.zzdtc;
import com.google.android.gms.internal.ads.zzdtj;

/**
 * Forwards ad event callbacks to a listener.
 */
public final class AdEventForwarder
		extends zzbk
{
	public final zzdtc listener;
	public final zzdtj eventSource;

	public AdEventForwarder(zzdtj eventSource, zzdtc listener)
	{
		this.listener = listener;
		this.eventSource = eventSource;
	}

	@Override
	public final void zze(int reason)
			throws RemoteException
	{
		zzdtj eventSource = this.eventSource;
		// The raw reason code goes to the same listener.d call that zzf uses.
		listener.d(zzdtj.b(eventSource), reason);
	}

	@Override
	public final void zzf(zze e)
			throws RemoteException
	{
		zzdtj eventSource = this.eventSource;
		// An error object is reduced to its zza field, so both failure paths give listener.d the
		// same argument shape.
		listener.d(zzdtj.b(eventSource), e.zza);
	}

	@Override
	public final void zzd()
			throws RemoteException
	{
		zzdtj eventSource = this.eventSource;
		listener.c(zzdtj.b(eventSource));
	}

	@Override
	public final void zzc()
			throws RemoteException
	{
		zzdtj eventSource = this.eventSource;
		listener.b(zzdtj.b(eventSource));
	}

	@Override
	public final void zzi()
			throws RemoteException
	{
		zzdtj eventSource = this.eventSource;
		listener.e(zzdtj.b(eventSource));
	}

	@Override
	public final void zzj()
			throws RemoteException
	{
		zzdtj eventSource = this.eventSource;
		listener.g(zzdtj.b(eventSource));
	}

	@Override
	public final void zzg()
	{
	}

	@Override
	public final void zzh()
	{
	}

	@Override
	public final void zzk()
	{
	}
}
