/*
 * Hosts the import flow in a single fragment container. It starts with the album list, and when
 * the list reports a choice through ImportCallbacks it swaps in that album's fragment on the back
 * stack, so back returns to the list. An optional target album id travels from createIntent
 * through the intent into the album fragment.
 */
package com.galtetor.app.rewrite.import_

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.getkeepsafe.morpheus.R

import unnamed.ImportAlbum as Album
import unnamed.ContextActivity
import unnamed.ImportAlbumFragment
import unnamed.ImportAlbumListFragment
import unnamed.ImportCallbacks

class ImportActivity : ContextActivity(), ImportCallbacks {
  companion object {
    private const val INTENT_EXTRA_TARGET_ALBUM_ID = "TARGET_ALBUM_ID"

    fun createIntent(context: Context, targetAlbumId: String?): Intent {
      val intent = Intent(context, ImportActivity::class.java)

      if (targetAlbumId != null) {
        intent.putExtra(INTENT_EXTRA_TARGET_ALBUM_ID, targetAlbumId)
      }

      return intent
    }
  }

  /**
   * Null when createIntent got null, because the extra is then never written.
   */
  private val targetAlbumId: String? by lazy { intent.getStringExtra(INTENT_EXTRA_TARGET_ALBUM_ID) }

  override fun getLayoutId() = R.layout.activity_import

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The list is added only on a fresh start, since the fragment manager restores its own
    // fragments after recreation.
    if (savedInstanceState == null) {
      val fragment = ImportAlbumListFragment.newInstance(false)
      supportFragmentManager.beginTransaction().add(R.id.import_fragment_container, fragment).commit()
    }
  }

  override fun onAlbumSelected(album: Album) {
    val fragment = ImportAlbumFragment.newInstance(false, album.name, targetAlbumId)

    supportFragmentManager.beginTransaction()
        .replace(R.id.import_fragment_container, fragment)
        .addToBackStack("javaClass")
        .commit()
  }
}
