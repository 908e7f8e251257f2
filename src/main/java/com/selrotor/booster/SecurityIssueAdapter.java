/*
 * Backs a RecyclerView that lists security issue cards in up to four sections (high risk, medium
 * risk and suggestion cards, card types 1 to 3, then extra SuggestionItems), each led by a section
 * header row, with an optional top row that hosts a banner ad. Adapter positions are never stored:
 * getItemCount, getHeaderPositions, getRiskItem, getExtraItem, positionOf and removeItem all
 * recompute them from the current list sizes, so every list change must be paired with the
 * matching notify call. refresh splits the cards into two queues, and resolveDirectDangerItems
 * then resolveIndirectDangerItems walk them one card at a time through checkRequirement, animating
 * resolved cards out and ending in finishIssueHandling. The walk only advances while resumed is
 * true, which onResume2 sets and onPause clears; onDestroy releases the cards still listed.
 */
package com.selrotor.booster;

import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.clean.security.HSSecurityInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SecurityIssueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Indexed by section: 0 high risk, 1 medium risk, 2 suggestion cards, 3 extra items, the same
   * order getHeaderPositions returns; ICON_IDS uses the same slots.
   */
  private static final int[] TITLE_IDS = new int[] {
      R.string.a9r,
      R.string.a9l,
      R.string.a9o,
      R.string.a9q,
  };

  private static final int[] ICON_IDS = new int[] {
      R.drawable.a2q,
      R.drawable.a2n,
      R.drawable.a2p,
      R.drawable.a2o
  };

  /**
   * When true, adapter position 0 is the banner row and every other row is shifted down by one.
   */
  private boolean hasHeader;
  private BoosterBaseActivity activity;
  private IssueAdapterCallback callback;
  private Handler handler = new Handler();
  private ExpressAd bannerAd;
  private RecyclerView recyclerView;
  /**
   * Filled in the constructor by getCardType: 1 high, 2 medium, 3 suggestion; a card with any
   * other type is kept only in riskItemsByType and never becomes a row.
   */
  private List<SecurityIssueItem> highRiskItems = new ArrayList<>();
  private List<SecurityIssueItem> mediumRiskItems = new ArrayList<>();
  private List<SecurityIssueItem> suggestionItems = new ArrayList<>();
  private List<SuggestionItem> extraItems = new ArrayList<>();
  /**
   * Map a layout id, which is also the view type, to an item that can build a holder for it; for a
   * repeated layout id a later item replaces an earlier one.
   */
  private SparseArray<SecurityIssueItem> riskItemsByType = new SparseArray<>();
  private SparseArray<SuggestionItem> extraItemsByType = new SparseArray<>();
  /**
   * Queues built by refresh: cards whose isDismissed is true go to directDangerItems, the rest to
   * indirectDangerItems; removeItem drops a card from the queue that matches its isDismissed value
   * at that moment.
   */
  private List<SecurityIssueItem> directDangerItems = new ArrayList<>();
  private List<SecurityIssueItem> indirectDangerItems = new ArrayList<>();

  /**
   * True between onResume2 and onPause; both resolve methods return at once while it is false,
   * which halts the walk until refreshRunnable is posted again.
   */
  private boolean resumed;
  /**
   * Set by refresh and cleared when an item reports onOpen. onResume2 restarts the chain only
   * while this is true.
   */
  private boolean resumeScheduled;

  /**
   * onResolveStart receives the index inside the queue being walked, not an adapter position, and
   * that index starts again at 0 for the indirect queue.
   */
  interface IssueAdapterCallback {
    void onResolveStart(int index);

    void onItemRemoved();

    void onAllHandled();
  }

  /**
   * The card being checked or opened; onResume2 removes it if it still passes shouldShow, and each
   * removal's end step clears it.
   */
  private SecurityIssueItem activeItem;

  public SecurityIssueAdapter(BoosterBaseActivity activity,
                              boolean hasHeader,
                              List<SecurityIssueItem> securityIssueItems,
                              List<SuggestionItem> suggestionItems, IssueAdapterCallback callback) {
    this.hasHeader = hasHeader;
    // A null list and an empty list are both treated as no cards.
    if (securityIssueItems != null && !securityIssueItems.isEmpty()) {
      for (SecurityIssueItem item : securityIssueItems) {
        switch (item.getCardType()) {
          case 1: {
            highRiskItems.add(item);
            break;
          }
          case 2: {
            mediumRiskItems.add(item);
            break;
          }
          case 3: {
            this.suggestionItems.add(item);
            break;
          }
        }
      }
      for (SecurityIssueItem item : securityIssueItems) {
        riskItemsByType.append(item.getLayoutId(), item);
      }
    }
    if (suggestionItems != null && !suggestionItems.isEmpty()) {
      this.extraItems.addAll(suggestionItems);
      for (SuggestionItem item : suggestionItems) {
        extraItemsByType.append(item.getLayoutId(), item);
      }
    }
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    // The removal helpers use this RecyclerView to find the on-screen rows they animate.
    this.recyclerView = recyclerView;
  }

  /**
   * Counts of high, medium and suggestion cards in that order; extra items are not included.
   */
  public int[] getItemCounts() {
    return new int[] { highRiskItems.size(), mediumRiskItems.size(), suggestionItems.size() };
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;
    // View types are layout ids: the banner row, the section header, or an item's own layout; any
    // other type is looked up among the cards first and then among the extra items, so a layout id
    // shared by both is built by the card.
    if (viewType == R.layout.m8) {
      viewHolder = new ContentViewHolder(LayoutInflater.from(activity).inflate(R.layout.m8, null));
    } else if (viewType == R.layout.py) {
      viewHolder = new SectionViewHolder(LayoutInflater.from(activity).inflate(R.layout.py, null));
    } else {
      SecurityIssueItem item = riskItemsByType.get(viewType);
      if (item != null) {
        viewHolder = item.createViewHolder(activity);
      } else {
        SuggestionItem suggestionItem = extraItemsByType.get(viewType);
        viewHolder = suggestionItem.createViewHolder(activity);
      }
    }
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    if (hasHeader && position == 0) {
      ContentViewHolder viewHolder = (ContentViewHolder) holder;
      // The banner is built once, on the first bind of the top row, and kept in bannerAd; later
      // binds of that row change nothing.
      if (bannerAd == null) {
        bannerAd = new ExpressAd(activity, PlacementNameResolver.resolvePlacementName("NewBanner", "NewBanner"),
                "0_DonePage_FileScanBanner");

        AdCustomLayout customLayout = new AdCustomLayout(R.layout.kb);
        customLayout.setTitleId(R.id.a_y);
        customLayout.setBodyId(R.id.b9y);
        customLayout.setIconId(R.id.b65);
        customLayout.setCallToActionId(R.id.pc);
        customLayout.setAdChoiceId(R.id.s_);
        bannerAd.setCustomLayout(customLayout);
        bannerAd.setAutoSwitchAd(2);
        bannerAd.setAdChanceListener(new ExpressAd.AdChanceListener() {
          @Override
          public void onAdChance() {
            NativeAdManager2.getInstance().logEvent("0_DonePage_FileScanBanner");
          }
        });
        bannerAd.setExpressAdViewListener(new ExpressAd.ExpressAdViewListener() {
          @Override
          public void onAdViewed(ExpressAd expressAd) {
            EventLogger.logEvent("banner_ad_viewed_from_detail",
                    "home_banner", "false",
                    "detail_banner", "false",
                    "scan_banner", "false");
          }

          @Override
          public void onAdClicked(ExpressAd expressAd) {
            EventLogger.logEvent("banner_ad_clicked_from_detail",
                    "home_banner", "false",
                    "detail_banner", "false",
                    "scan_banner", "false");
          }
        });

        bannerAd.setAdLoadListener(new ExpressAd.AdLoadListener() {
          @Override
          public void onAdLoaded(ExpressAd expressAd, float expectCpm) {
            // The ad view is detached from any earlier parent first, because a view can have only
            // one parent and addView would throw otherwise.
            if (bannerAd.getParent() != null) {
              ((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
            }
            // viewHolder is the holder captured at the first bind, so its container is the one
            // that receives the ad.
            viewHolder.container.setVisibility(View.VISIBLE);
            viewHolder.container.addView(bannerAd, new ViewGroup.LayoutParams(-1, -1));
          }

          @Override
          public void onAdFailed(ExpressAd expressAd, AdError2 adError) {
          }
        });
      }
    } else {
      // A header at the first content position hides its container; e.g. with a banner and a
      // nonempty high-risk list, position 1 is the high-risk header and its container is hidden,
      // while later headers stay visible.
      int offset = hasHeader ? 1 : 0;
      int[] sectionPositions = getHeaderPositions();
      for (int i = 0; i < sectionPositions.length; i++) {
        int sectionPos = sectionPositions[i];
        if (position == sectionPos) {
          SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
          if (position == offset) {
            sectionViewHolder.container.setVisibility(View.GONE);
          } else {
            sectionViewHolder.container.setVisibility(View.VISIBLE);
          }
          // i is the section slot, so the icon and title come from the same index of ICON_IDS and
          // TITLE_IDS.
          sectionViewHolder.icon.setImageResource(ICON_IDS[i]);
          sectionViewHolder.title.setText(TITLE_IDS[i]);
          return;
        }
      }
      // Not a header, so the row is a card when getRiskItem finds one and otherwise an extra item.
      final SecurityIssueItem item = getRiskItem(position);
      if (item != null) {
        // Resolved, confirmed, cancelled and finished all fade the card out. Only onOpen keeps
        // it, marking it active and cancelling the restart that onResume2 would otherwise post.
        item.bindViewHolder(activity, holder, position, new SecurityIssueItem.Listener() {
          @Override
          public void onResolved() {
            removeItem(item, false);
          }

          @Override
          public void onConfirm() {
            removeItem(item, false);
          }

          @Override
          public void onOpen() {
            resumeScheduled = false;
            activeItem = item;
          }

          @Override
          public void onCancel() {
            removeItem(item, false);
          }

          @Override
          public void onFinished() {
            removeItem(item, false);
          }
        });
      } else {
        SuggestionItem suggestionItem = getExtraItem(position);
        if (suggestionItem != null) {
          suggestionItem.bindViewHolder(activity, holder, position);
        }
      }
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Any position that is not the top row, a card or an extra item is treated as a section
    // header, so headers are found by elimination here rather than through getHeaderPositions.
    if (hasHeader && position == 0) {
      return R.layout.m8;
    } else {
      SecurityIssueItem item = getRiskItem(position);
      if (item != null) {
        return item.getLayoutId();
      } else {
        SuggestionItem suggestionItem = getExtraItem(position);
        if (suggestionItem != null) {
          return suggestionItem.getLayoutId();
        } else {
          return R.layout.py;
        }
      }
    }
  }

  @Override
  public int getItemCount() {
    // Each nonempty list adds its items plus one header row; e.g. 2 high, 0 medium, 3 suggestion,
    // 1 extra and a banner give 3 + 4 + 2 + 1 = 10.
    int count = 0;
    if (!highRiskItems.isEmpty()) {
      count += 1 + highRiskItems.size();
    }
    if (!mediumRiskItems.isEmpty()) {
      count += 1 + mediumRiskItems.size();
    }
    if (!suggestionItems.isEmpty()) {
      count += 1 + suggestionItems.size();
    }
    if (!extraItems.isEmpty()) {
      count += 1 + extraItems.size();
    }
    if (hasHeader) {
      count += 1;
    }
    return count;
  }

  // Adapter positions of the four section headers; an empty section gets -1 before the shift for the top row.
  private int[] getHeaderPositions() {
    // With 2 high, 1 medium, 3 suggestion, 1 extra and a banner, the raw positions are 0, 3, 5, 9
    // and the shift gives 1, 4, 6, 10.
    int[] positions = {-1, -1, -1, -1};
    int position = 0;
    if (!highRiskItems.isEmpty()) {
      positions[0] = position;
      position += 1 + highRiskItems.size();
    }
    if (!mediumRiskItems.isEmpty()) {
      positions[1] = position;
      position += 1 + mediumRiskItems.size();
    }
    if (!suggestionItems.isEmpty()) {
      positions[2] = position;
      position += 1 + suggestionItems.size();
    }
    if (!extraItems.isEmpty()) {
      positions[3] = position;
    }
    if (hasHeader) {
      positions[0] += 1;
      positions[1] += 1;
      positions[2] += 1;
      positions[3] += 1;
    }
    return positions;
  }

  private boolean isHeaderPosition(int position) {
    int[] sectionPositions = getHeaderPositions();
    for (int pos : sectionPositions) {
      if (pos == position) {
        return true;
      }
    }
    return false;
  }

  private SecurityIssueItem getRiskItem(int position) {
    // Headers are ruled out first; after removing the top-row shift, position counts from the
    // first section header.
    if (isHeaderPosition(position)) {
      return null;
    } else if (hasHeader) {
      position -= 1;
    }
    SecurityIssueItem item;
    // Rows per section including its header, 0 when empty; extra items aren't counted, so any
    // position past the cards returns null.
    int[] sectionItemCounts = new int[] {
        highRiskItems.isEmpty() ? 0 : 1 + highRiskItems.size(),
        mediumRiskItems.isEmpty() ? 0 : 1 + mediumRiskItems.size(),
        suggestionItems.isEmpty() ? 0 : 1 + suggestionItems.size()
    };
    if (position < sectionItemCounts[0]) {
      item = highRiskItems.get(position - 1);
    } else if (position < sectionItemCounts[0] + sectionItemCounts[1]) {
      int offset = highRiskItems.isEmpty() ? 1 : 2 + highRiskItems.size();
      item = mediumRiskItems.get(position - offset);
    } else if (position < sectionItemCounts[0] + sectionItemCounts[1] + sectionItemCounts[2]) {
      int offset = highRiskItems.isEmpty() ? 1 : 2 + highRiskItems.size();
      offset = mediumRiskItems.isEmpty() ? offset : offset + (1 + mediumRiskItems.size());
      item = suggestionItems.get(position - offset);
    } else {
      item = null;
    }
    return item;
  }

  /**
   * Returns the adapter position of a card row, or -1 when the card is in none of the three lists,
   * which the resolve methods take as already removed and skip.
   */
  private int positionOf(SecurityIssueItem item) {
    int offset = hasHeader ? 1 : 0;
    if (!highRiskItems.isEmpty()) {
      int index = highRiskItems.indexOf(item);
      if (index >= 0) {
        return offset + index + 1;
      } else {
        offset += 1 + highRiskItems.size();
      }
    }
    if (!mediumRiskItems.isEmpty()) {
      int index = mediumRiskItems.indexOf(item);
      if (index >= 0) {
        return offset + index + 1;
      } else {
        offset += 1 + highRiskItems.size();
      }
    }
    if (!suggestionItems.isEmpty()) {
      int index = suggestionItems.indexOf(item);
      if (index >= 0) {
        return offset + index + 1;
      }
    }
    return -1;
  }

  private SuggestionItem getExtraItem(int position) {
    if (hasHeader) {
      position -= 1;
    }
    int offset = 0;
    if (!highRiskItems.isEmpty()) {
      offset += 1 + highRiskItems.size();
    }
    if (!mediumRiskItems.isEmpty()) {
      offset += 1 + mediumRiskItems.size();
    }
    if (!suggestionItems.isEmpty()) {
      offset += 1 + suggestionItems.size();
    }
    // The extra section's header sits at offset, so the first extra item is one row after it; e.g.
    // with 2 high, 1 medium, 3 suggestion and a banner, adapter position 11 becomes 10, offset is
    // 9 and index is 0. Positions before that give a negative index and return null.
    int index = position - offset - 1;
    if (index >= 0 && index < extraItems.size()) {
      return extraItems.get(index);
    } else {
      return null;
    }
  }

  /**
   * Called when the screen comes back. If an opened item passes shouldShow, it slides out after 400
   * ms. In every branch the chain restarts 400 ms later, and only if refresh set resumeScheduled
   * and no item has reported onOpen since.
   */
  public void onResume2() {
    Logger3.debug("xzx", "onResume()");
    resumed = true;
    if (activeItem != null) {
      if (activeItem.shouldShow(activity)) {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // activeItem is read when this runnable runs, not when it was posted, and the card
            // slides out because animateOut is true.
            removeItem(activeItem, true);
            if (resumeScheduled) {
              handler.postDelayed(refreshRunnable, 400);
            }
          }
        }, 400);
      } else {
        if (resumeScheduled) {
          handler.postDelayed(refreshRunnable, 400);
        }
      }
    } else {
      if (resumeScheduled) {
        handler.postDelayed(refreshRunnable, 400);
      }
    }
  }

  public void onPause() {
    resumed = false;
    // Only the pending restart is cancelled; removal and resolve runnables already posted still
    // run, but the resolve methods return early because resumed is now false.
    handler.removeCallbacks(refreshRunnable);
  }

  public void onDestroy() {
    // Each card still in a list is logged by name and released; cards removed earlier have left
    // the lists and are not released here.
    for (SecurityIssueItem item : highRiskItems) {
      EventLogger.logEvent("Security_PageIssuesDetail_BackRemainCards","Content",item.getCardName());
      item.onRelease();
    }
    for (SecurityIssueItem item : mediumRiskItems) {
      EventLogger.logEvent("Security_PageIssuesDetail_BackRemainCards","Content",item.getCardName());
      item.onRelease();
    }
    for (SecurityIssueItem item : suggestionItems) {
      EventLogger.logEvent("Security_PageIssuesDetail_BackRemainCards","Content",item.getCardName());
      item.onRelease();
    }
    // bannerAd exists only if the top row was bound at least once, hence the null check.
    if (hasHeader && bannerAd != null) {
      bannerAd.destroy();
      bannerAd = null;
    }
  }

  /**
   * Restarts the walk at the start of the direct queue, which still holds the cards from the last
   * refresh minus those removed since; an empty queue falls through to the indirect one.
   */
  private Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      resolveDirectDangerItems(directDangerItems, 0);
    }
  };

  // Resolves the direct-danger items one by one, then the indirect ones.
  public void refresh() {
    resumeScheduled = true;
    // Both queues are rebuilt from the current section lists on every call.
    directDangerItems.clear();
    indirectDangerItems.clear();

    List<SecurityIssueItem> allItems = new ArrayList<>();
    allItems.addAll(highRiskItems);
    allItems.addAll(mediumRiskItems);
    allItems.addAll(suggestionItems);
    for (SecurityIssueItem item : allItems) {
      // Each item is shown before isDismissed is read. Within each group, order follows
      // high, medium, then suggestion.
      item.onShown(activity);
      if (item.isDismissed()) {
        directDangerItems.add(item);
      } else {
        indirectDangerItems.add(item);
      }
    }
    // Proceeds at once only while resumed is true; otherwise nothing happens until onResume2 posts
    // refreshRunnable.
    resolveDirectDangerItems(directDangerItems, 0);
  }

  private void resolveDirectDangerItems(final List<SecurityIssueItem> items, final int index) {
    if (!resumed) {
      return;
    }
    // Past the end of the direct queue, the walk moves on to the indirect queue from index 0.
    if (items.isEmpty() || index >= items.size()) {
      resolveIndirectDangerItems(indirectDangerItems, 0);
    } else {
      final SecurityIssueItem item = items.get(index);
      // A card that has left the section lists gets -1 here and is skipped without being checked.
      final int itemPosition = positionOf(item);
      if (itemPosition >= 0) {
        if (callback != null) {
          callback.onResolveStart(index);
        }
        Logger3.debug("xzx", "adapter resolveDirectDangerItems: " + item.getCardName());
        // Marks the card being checked so onResume2 can remove it when the screen comes back;
        // onResult clears it again.
        activeItem = item;
        item.checkRequirement(activity, new SecurityIssueItem.ResultCallback() {
          @Override
          public void onResult(boolean result) {
            Logger3.debug("xzx", "adapter resolveDirectDangerItems onIssueCallBack: " + result);
            activeItem = null;
            if (result) {
              // On success removeItem runs at 150 ms: it drops the card from this queue at once
              // and from its section list after a further 150 ms, so when the retry runs at 400 ms
              // the next card sits at the same index.
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  Logger3.debug("xzx", "remove item:" + item.getCardName());
                  removeItem(item, true);
                }
              }, 150);
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  resolveDirectDangerItems(items, index);
                }
              }, 400);
            } else {
              // On failure the card stays in place and the walk moves to the next index.
              resolveDirectDangerItems(items, index + 1);
            }
          }
        });
      } else {
        resolveDirectDangerItems(items, index + 1);
      }
    }
  }

  /**
   * Same steps as resolveDirectDangerItems over the indirect queue, except that reaching its end
   * calls finishIssueHandling.
   */
  private void resolveIndirectDangerItems(final List<SecurityIssueItem> items, final int index) {
    if (!resumed) {
      return;
    }
    if (items.isEmpty() || index >= items.size()) {
      finishIssueHandling();
    } else {
      final SecurityIssueItem item = items.get(index);
      final int itemPosition = positionOf(item);
      if (itemPosition >= 0) {
        if (callback != null) {
          callback.onResolveStart(index);
        }
        Logger3.debug("xzx", "adapter resolveInDirectDangerItems: " + item.getCardName());
        activeItem = item;
        item.checkRequirement(activity, new SecurityIssueItem.ResultCallback() {
          @Override
          public void onResult(boolean result) {
            Logger3.debug("xzx", "adapter resolveInDirectDangerItems onIssueCallBack: " + result);
            activeItem = null;
            if (result) {
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  Logger3.debug("xzx", "remove item:" + item.getCardName());
                  removeItem(item, true);
                }
              }, 150);
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  resolveIndirectDangerItems(items, index);
                }
              }, 400);
            } else {
              resolveIndirectDangerItems(items, index + 1);
            }
          }
        });
      } else {
        resolveIndirectDangerItems(items, index + 1);
      }
    }
  }

  private void removeItem(SecurityIssueItem item, boolean animateOut) {
    if (item == null) {
      return;
    }
    if (item.isDismissed()) {
      directDangerItems.remove(item);
    } else {
      indirectDangerItems.remove(item);
    }
    int offset = hasHeader ? 1 : 0;
    switch (item.getCardType()) {
      case 1: {
        int index = highRiskItems.indexOf(item);
        if (index >= 0) {
          // Adapter position is the top-row offset, plus 1 for the section header, plus the index;
          // e.g. with a banner the first high card is at 1 + 1 + 0 = 2.
          int itemPosition = offset + index + 1;
          // The last card of a section takes its header with it, because getItemCount drops the
          // header row of an empty section.
          if (highRiskItems.size() == 1) {
            int headerPosition = getHeaderPositions()[0];
            removeItemAndHeaderWithAnimation(itemPosition, headerPosition, animateOut, new Runnable() {
              @Override
              public void run() {
                // The list changes only when the animation delay ends, just before the notify
                // call, so positions computed in the meantime still count the card.
                highRiskItems.remove(item);
                activeItem = null;
                if (callback != null) {
                  callback.onItemRemoved();
                }
              }
            });
          } else {
            removeItemWithAnimation(itemPosition, animateOut, new Runnable() {
              @Override
              public void run() {
                highRiskItems.remove(item);
                activeItem = null;
                if (callback != null) {
                  callback.onItemRemoved();
                }
              }
            });
          }
        }
        break;
      }
      case 2: {
        int index = mediumRiskItems.indexOf(item);
        if (index >= 0) {
          int offset2 = 1;
          if (!highRiskItems.isEmpty()) {
            offset2 += 1 + highRiskItems.size();
          }
          // offset2 counts the medium header plus the whole high section; e.g. with 2 high cards
          // and no banner, the first medium card is at 0 + 0 + (1 + 3) = 4.
          int itemPosition = offset + index + offset2;
          if (mediumRiskItems.size() == 1) {
            int headerPosition = getHeaderPositions()[1];
            removeItemAndHeaderWithAnimation(itemPosition, headerPosition, animateOut, new Runnable() {
              @Override
              public void run() {
                mediumRiskItems.remove(item);
                activeItem = null;
                if (callback != null) {
                  callback.onItemRemoved();
                }
                Logger3.debug("xzx", "riskItemList:" + mediumRiskItems.size());
              }
            });
          } else {
            removeItemWithAnimation(itemPosition, animateOut, new Runnable() {
              @Override
              public void run() {
                mediumRiskItems.remove(item);
                activeItem = null;
                if (callback != null) {
                  callback.onItemRemoved();
                }
              }
            });
          }
        }
        break;
      }
      case 3: {
        int index = suggestionItems.indexOf(item);
        if (index >= 0) {
          int offset2 = 1;
          if (!highRiskItems.isEmpty()) {
            offset2 += 1 + highRiskItems.size();
          }
          if (!mediumRiskItems.isEmpty()) {
            offset2 += 1 + mediumRiskItems.size();
          }
          int itemPosition = offset + index + offset2;
          if (suggestionItems.size() == 1) {
            int headerPosition = getHeaderPositions()[2];
            removeItemAndHeaderWithAnimation(itemPosition, headerPosition, animateOut, new Runnable() {
              @Override
              public void run() {
                suggestionItems.remove(item);
                activeItem = null;
                if (callback != null) {
                  callback.onItemRemoved();
                }
                Logger3.debug("xzx", "suggestionItemList:" + suggestionItems.size());
              }
            });
          } else {
            removeItemWithAnimation(itemPosition, animateOut, new Runnable() {
              @Override
              public void run() {
                suggestionItems.remove(item);
                activeItem = null;
                if (callback != null) {
                  callback.onItemRemoved();
                }
              }
            });
          }
        }
        break;
      }
    }
  }

  private void removeItemWithAnimation(final int position, boolean animateOut, final Runnable onEnd) {
    Logger3.debug("xzx", "removeItemWithAnimation: itemPosition" + position + " viewHolder:" + recyclerView.findViewHolderForAdapterPosition(position));
    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
    // A row that is off screen has no holder, so it is removed without an animation.
    if (viewHolder != null) {
      View itemView = viewHolder.itemView;
      // animateOut slides the row left by the root view's width, otherwise the row fades out; both
      // take 150 ms, the same as the delay before onEnd.
      if (animateOut) {
        ViewCompat.animate(itemView)
            .translationX(-itemView.getRootView().getWidth())
            .setDuration(150)
            .start();
      } else {
        ViewCompat.animate(itemView)
            .alpha(0)
            .setDuration(150)
            .start();
      }
    }
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (onEnd != null) {
          onEnd.run();
        }
        // onEnd shrinks the list before notifyItemRemoved, so the adapter's count already matches
        // when the RecyclerView is told.
        notifyItemRemoved(position);
      }
    }, 150);
  }

  private void removeItemAndHeaderWithAnimation(final int itemPosition, final int headerPosition, boolean animateOut, final Runnable onEnd) {
    Logger3.debug("xzx", "removeItemAndHeaderWithAnimation: itemPosition" + itemPosition + " headerPosition:" + headerPosition + " viewHolder:" + recyclerView.findViewHolderForAdapterPosition(itemPosition));
    RecyclerView.ViewHolder itemViewHolder = recyclerView.findViewHolderForAdapterPosition(itemPosition);
    RecyclerView.ViewHolder headerViewHolder = recyclerView.findViewHolderForAdapterPosition(headerPosition);
    View itemView = itemViewHolder != null ? itemViewHolder.itemView : null;
    View headerView = headerViewHolder != null ? headerViewHolder.itemView : null;
    if (animateOut) {
      if (itemView != null) {
        ViewCompat.animate(itemView)
            .translationX(-itemView.getRootView().getWidth())
            .setDuration(150)
            .start();
      }
      if (headerView != null) {
        ViewCompat.animate(headerView)
            .translationX(-headerView.getRootView().getWidth())
            .setDuration(150)
            .start();
      }
    } else {
      if (itemView != null) {
        ViewCompat.animate(itemView)
            .alpha(0)
            .setDuration(150)
            .start();
      }
      if (headerView != null) {
        ViewCompat.animate(headerView)
            .alpha(0)
            .setDuration(150)
            .start();
      }
    }
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (onEnd != null) {
          onEnd.run();
        }
        // Header and card are removed as one range, which works because the card is the section's
        // only one and sits right after its header; e.g. header 3 and card 4 give a count of 4 - 3
        // + 1 = 2.
        notifyItemRangeRemoved(headerPosition, itemPosition - headerPosition + 1);
      }
    }, 150);
  }

  private void finishIssueHandling() {
    Logger3.debug("xzx", "adapter finishIssueHandlingProgress");
    // A copy is taken so that clearing the manager's pending and found records can't change the
    // entries walked below.
    List<HSSecurityInfo> pendingSecurityInfoList = new ArrayList<>();
    pendingSecurityInfoList.addAll(SecurityInfoManager.getInstance().getPending());
    if (!pendingSecurityInfoList.isEmpty()) {
      SecurityInfoManager.getInstance().clearPending();
      SecurityInfoManager.getInstance().clearFound();
      List<HSCommonFileCache> securityInfoList = new ArrayList<>();
      for (HSSecurityInfo info : pendingSecurityInfoList) {
        // Entries with a null or empty path are skipped; the rest are handed to cleanFiles as
        // files, with a null listener.
        if (!TextUtils.isEmpty(info.getPath())) {
          securityInfoList.add(new HSCommonFileCache(new File(info.getPath())));
        }
      }
      CacheCleanListenerHolder.getInstance().cleanFiles(securityInfoList, null);
    }

    // Reached at the end of the indirect queue whether or not anything was pending.
    callback.onAllHandled();
  }
}
