/*
 * Base details screen for one video asset, generic over the content type that subclasses supply.
 * onCreate sets the subclass layout, then setupView finds the shared views and puts them in a
 * hidden or loading state, then the subclass initContent runs. initViews, when called, fills those
 * views from the content and shows each row only when it has data; it finishes the screen when no
 * display title is available. The asset held in contentlocker is fetched once at construction and
 * also drives the trailer player, poster, banners and movie id. Cast state comes from the
 * application-wide cast control, which is given the route button and menu provider and is told
 * when the screen starts.
 */
package net.elrorix.android.view.common;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.cast.CastControl;
import net.elrorix.android.drm.TrailerPlayer;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.AbstractVideoAssetContent;
import net.elrorix.android.model.flixmodel.Asset;
import net.elrorix.android.model.flixmodel.ReleaseListElement;
import net.elrorix.android.model.flixmodel.TalentListElement;
import net.elrorix.android.util.PicassoTrustAll;
import net.elrorix.android.util.TabletUtils;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.DialogBuilder;
import net.elrorix.android.view.widget.RatingPanel;

public abstract class AbstractContentDetailsActivity<T extends AbstractVideoAssetContent> extends ElrorixActivity {
    protected boolean isTablet = TabletUtils.isTablet();
    /**
     * Fetched once while the object is being constructed, before onCreate and before any subclass
     * field initializers have run, so implementations of getContentForActivity cannot rely on
     * their own instance fields.
     */
    protected T contentlocker = getContentForActivity();
    /**
     * true shows bare values (rating text, runtime, release year); false prefixes rating, runtime
     * and release date with a localized label via StringHelper.getFormattedContentMetadata.
     */
    protected boolean bUseShortForm = true;
    protected TextView moviedetails_moviename;
    protected TextView moviedetails_rating;
    protected TextView moviedetails_runtime;
    protected TextView moviedetails_in_theaters;
    protected TextView moviedetails_director;
    protected TextView moviedetails_writer;
    protected TextView moviedetails_genres;
    protected TextView moviedetails_cast;
    protected TextView moviedetails_synopsis;
    protected TextView moviedetails_synopsis_more;
    private ImageView posterView;
    protected ImageView uvBanner;
    protected ImageView castBanner;
    protected RatingPanel ratingPanel;
    /**
     * This field and the one below are passed unchanged to RatingPanel.loadWithContent at the end
     * of initViews, so subclasses can change them before that call.
     */
    protected RatingPanel.IconSize ratingIconSize = RatingPanel.IconSize.MEDIUM;
    protected int ratingTitleOrientation = LinearLayout.VERTICAL;
    private BitmapDrawable bitmap;
    private View trailerBtn;

    protected abstract void setContentView();

    protected abstract void initContent();

    protected abstract String getBackTitleText();

    protected abstract T getContentForActivity();

    protected abstract String getTitleDisplayName();

    /**
     * One shared listener, attached to the trailer button by initViews only when the content has a
     * trailer URL.
     */
    protected View.OnClickListener trailerButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playTrailer();
        }
    };

    /**
     * Needs network: with no connection only the no-internet dialog appears. When connected, the
     * asset is recorded as the application's current trailer content, then playback goes to the
     * cast receiver if a cast application is running, or else to the local TrailerPlayer activity.
     */
    protected void playTrailer() {
        if (ElrorixApplication.isConnected()) {
            ElrorixApplication.setCurrentTrailerPlaybackContent(contentlocker);
            if (ElrorixApplication.getCastControl().isApplicationRunning()) {
                Starter.launchCastTrailerPlayer(this, contentlocker, null);
            } else {
                Intent intent = new Intent(this, TrailerPlayer.class);
                intent.setDataAndType(Uri.parse(contentlocker.getTrailerURL()), "video/*");
                intent.putExtra("flx_movie_id", contentlocker.getFlxMovieId());
                intent.putExtra("trailer_url", contentlocker.getTrailerURL());
                intent.putExtra("release_type", contentlocker.getReportReleaseType());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            DialogBuilder.showNoInternetDialogForStream(this);
        }
    }

    /**
     * Order matters: setupView uses findViewById, so the layout must be set first, and initContent
     * then runs against views already reset to their hidden or loading state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        setupView();
        initContent();
    }

    /**
     * Hands the cast menu item's MediaRouteActionProvider to the shared cast control and pins the
     * item to the action bar; returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.detail_page_menu, menu);
        MenuItem mediaRouteMenuItem = menu.findItem(R.id.menuChromecast);
        MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat
                .getActionProvider(mediaRouteMenuItem);
        ElrorixApplication.getCastControl().initRouteButton(mediaRouteActionProvider);
        mediaRouteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Gives null instead of throwing while no content is held.
     */
    @Override
    protected String getAssociatedMovieId() {
        return (contentlocker != null) ? contentlocker.getFlxMovieId() : null;
    }

    /**
     * Every view except the poster is null-checked, so subclass layouts may leave any of them out;
     * the poster must exist or this throws. Metadata rows start GONE and the title shows a
     * localized loading hint until initViews replaces them.
     */
    protected void setupView() {
        posterView = (ImageView) findViewById(R.id.moviedetails_poster);
        posterView.setVisibility(View.VISIBLE);

        uvBanner = (ImageView) findViewById(R.id.imageView_moviedetails_uv_banner);
        if (uvBanner != null) {
            uvBanner.setVisibility(View.GONE);
        }

        castBanner = (ImageView) findViewById(R.id.imageView_moviedetails_castable_banner);
        if (castBanner != null) {
            castBanner.setVisibility(View.GONE);
        }
        moviedetails_moviename = (TextView) findViewById(R.id.moviedetails_moviename);
        if (moviedetails_moviename != null) {
            moviedetails_moviename.setText(Localizer.get(KEYS.HINT_FORM_LOADING));
        }
        moviedetails_rating = (TextView) findViewById(R.id.moviedetails_rating);
        if (moviedetails_rating != null) {
            moviedetails_rating.setVisibility(View.GONE);
        }
        moviedetails_runtime = (TextView) findViewById(R.id.moviedetails_runtime);
        if (moviedetails_runtime != null) {
            moviedetails_runtime.setVisibility(View.GONE);
        }
        moviedetails_in_theaters = (TextView) findViewById(R.id.moviedetails_in_theaters);
        if (moviedetails_in_theaters != null) {
            moviedetails_in_theaters.setVisibility(View.GONE);
        }
        moviedetails_director = (TextView) findViewById(R.id.moviedetails_director);
        if (moviedetails_director != null) {
            moviedetails_director.setVisibility(View.GONE);
        }
        moviedetails_writer = (TextView) findViewById(R.id.moviedetails_writer);
        if (moviedetails_writer != null) {
            moviedetails_writer.setVisibility(View.GONE);
        }
        moviedetails_genres = (TextView) findViewById(R.id.moviedetails_genres);
        if (moviedetails_genres != null) {
            moviedetails_genres.setVisibility(View.GONE);
        }
        moviedetails_cast = (TextView) findViewById(R.id.moviedetails_cast);
        if (moviedetails_cast != null) {
            moviedetails_cast.setVisibility(View.GONE);
        }
        moviedetails_synopsis = (TextView) findViewById(R.id.moviedetails_synopsis);
        if (moviedetails_synopsis != null) {
            moviedetails_synopsis.setVisibility(View.GONE);
            // Caps the synopsis at eight lines with a trailing ellipsis. The expand toggle in
            // initViews compares against this same value, so both must change together. The cap is
            // applied only from API 16 (Jelly Bean), the level the toggle also checks before
            // reading the max-lines value.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                moviedetails_synopsis.setMaxLines(8);
            }
            moviedetails_synopsis.setEllipsize(TextUtils.TruncateAt.END);
        }
        moviedetails_synopsis_more = (TextView) findViewById(R.id.moviedetails_synopsis_more);
        // The back button and the activity title both use the subclass back text; pressing the
        // button logs the click and closes the screen.
        Button backButton = (Button) findViewById(R.id.title_detail_back_btn);
        if (backButton != null) {
            backButton.setText(getBackTitleText());
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ElrorixLogger.logButtonClick(AbstractContentDetailsActivity.this, "Back");
                    finish();
                }
            });
        }
        this.setTitle(getBackTitleText());
        // The trailer button stays hidden and disabled until initViews finds a trailer URL.
        trailerBtn = findViewById(R.id.play_trailer_button);
        if (trailerBtn != null) {
            trailerBtn.setVisibility(View.GONE);
            trailerBtn.setEnabled(false);
        }

        ratingPanel = (RatingPanel) findViewById(R.id.rating_panel);
        MediaRouteButton mediaRouteButton = (MediaRouteButton) findViewById(R.id.detail_cast);
        // The route button is shown only when the cast control reports a visible route, and it is
        // registered with the cast control either way.
        if (mediaRouteButton != null) {
            CastControl cc = ElrorixApplication.getCastControl();
            mediaRouteButton.setVisibility(cc.isRouteVisible() ? View.VISIBLE : View.GONE);
            cc.initRouteButton(mediaRouteButton);
        }
    }

    /**
     * Sets the toggle label from the synopsis layout: "+" when the last laid-out line is
     * ellipsized, meaning the text is still cut off, and "-" otherwise, which includes a null
     * layout or zero lines. It runs on every global layout once the toggle is armed, so the label
     * follows each expand and collapse click.
     */
    private void resetSynopsisMoreButtonVisibility() {
        if (moviedetails_synopsis != null && moviedetails_synopsis_more != null) {
            Layout l = moviedetails_synopsis.getLayout();
            if (l != null) {
                int lines = l.getLineCount();
                if (lines > 0) {
                    if (l.getEllipsisCount(lines-1) > 0) {
                        moviedetails_synopsis_more.setText("+");
                        return;
                    }
                }
            }
            moviedetails_synopsis_more.setText("-");
        }
    }

    /**
     * On tablets, clears any requested orientation each time the screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        unlockOrientation();
    }

    /**
     * Tells the shared cast control that this screen has started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ElrorixApplication.getCastControl().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Null content returns with no change, which leaves the loading state from setupView. Content
     * without a display title finishes the screen and logs an error instead of filling any view.
     */
    protected void initViews(AbstractVideoAssetContent content, boolean bEnablePlayControls) {
        if (content == null) {
            return;
        }

        if (getTitleDisplayName() != null) {
            if (moviedetails_moviename != null) {
                moviedetails_moviename.setText(getTitleDisplayName());
            }

            if (moviedetails_rating != null) {
                // getRating is called with the same short-form flag that picks plain or labelled
                // output; a null result hides the row.
                if (content.getRating(bUseShortForm) != null) {
                    if (bUseShortForm) {
                        moviedetails_rating.setText(content.getRating(bUseShortForm));
                    } else {
                        SpannableStringBuilder ratingText = StringHelper.getFormattedContentMetadata(
                            Localizer.get(KEYS.TITLEDETAIL_RATING), content.getRating(bUseShortForm));
                        moviedetails_rating.setText(ratingText);
                    }

                    moviedetails_rating.setVisibility(View.VISIBLE);
                } else {
                    moviedetails_rating.setVisibility(View.GONE);
                }
            }

            if (moviedetails_runtime != null) {
                // Runtime text is built from hours and minutes when hours are known, and otherwise
                // from the raw runtime string. Both parts go through Integer.parseInt, so a
                // non-numeric value throws NumberFormatException. A singular or plural unit key is
                // chosen for each part and zero parts are dropped: hours "2" and minutes "5" give
                // "2 <hours> 5 <minutes>"; hours "0" and minutes "1" give "1 <minute>" with no
                // leading space; "0" and "0" leave the text empty, so the row is hidden.
                StringBuffer runtimeText = new StringBuffer();
                if (content.getRuntimeInHours() != null) {
                    int hours = Integer.parseInt(content.getRuntimeInHours());
                    if (hours > 1) {
                        runtimeText.append(content.getRuntimeInHours() + " " +
                            Localizer.get(KEYS.TITLEDETAIL_HOURS));
                    } else if (hours > 0) {
                        runtimeText.append(content.getRuntimeInHours() + " " +
                            Localizer.get(KEYS.TITLEDETAIL_HOUR));
                    }

                    // Minutes are read only when hours are present; they are never combined with
                    // getRunTime.
                    if (content.getRuntimeInMinutes() != null) {
                        int mins = Integer.parseInt(content.getRuntimeInMinutes());
                        if (mins > 1) {
                            if (runtimeText.length() > 0) {
                                runtimeText.append(" ");
                            }
                            runtimeText.append(mins + " " +
                                Localizer.get(KEYS.TITLEDETAIL_MINUTES));
                        } else if (mins > 0) {
                            if (runtimeText.length() > 0) {
                                runtimeText.append(" ");
                            }
                            runtimeText.append(mins + " " +
                                Localizer.get(KEYS.TITLEDETAIL_MINUTE));
                        }
                    }
                } else {
                    if (content.getRunTime() != null) {
                        runtimeText.append(content.getRunTime());
                    }
                }

                if (runtimeText.length() > 0) {
                    if (bUseShortForm) {
                        moviedetails_runtime.setText(runtimeText.toString());
                    } else {
                        moviedetails_runtime.setText(StringHelper.getFormattedContentMetadata(
                            Localizer.get(KEYS.TITLEDETAIL_RUNTIME), runtimeText.toString()));
                    }

                    moviedetails_runtime.setVisibility(View.VISIBLE);
                } else {
                    moviedetails_runtime.setVisibility(View.GONE);
                }
            }

            if (moviedetails_in_theaters != null) {
                // The theatrical date wins. The DVD date is used only when the theatrical one is
                // empty, and with neither the row is hidden.
                SpannableStringBuilder formattedText = null;
                String inTheatersDate = content.getReleaseDate(ReleaseListElement.RELEASE_TYPE.THEATRICAL);
                String dvdReleaseDate = content.getReleaseDate(ReleaseListElement.RELEASE_TYPE.DVD);
                if (!StringHelper.isEmpty(inTheatersDate)) {
                    // Short form keeps only the last four characters of the date string, so a date
                    // ending in a four-digit year shows just that year; the value label passed is
                    // empty.
                    if (bUseShortForm) {
                        formattedText = StringHelper.getFormattedContentMetadata(
                            inTheatersDate.substring(inTheatersDate.length() - 4), "");
                    } else {
                        // Episodes, seasons and series get the air-date label for the same
                        // theatrical date; all other content gets the in-theaters label.
                        if (!content.isEpisode() && !content.isSeason()  && !content.isSeries()) {
                            formattedText = StringHelper.getFormattedContentMetadata(
                                Localizer.get(KEYS.TITLEDETAIL_INTHEATERS), inTheatersDate);
                        } else {
                            formattedText = StringHelper.getFormattedContentMetadata(
                                Localizer.get(KEYS.TITLEDETAIL_AIRDATE), inTheatersDate);
                        }
                    }
                } else {
                    if (!StringHelper.isEmpty(dvdReleaseDate)) {
                        if (bUseShortForm) {
                            formattedText = StringHelper.getFormattedContentMetadata(
                                dvdReleaseDate.substring(dvdReleaseDate.length() - 4), "");
                        } else {
                            formattedText = StringHelper.getFormattedContentMetadata(
                                Localizer.get(KEYS.TITLEDETAIL_DVDRELEASEDATE), dvdReleaseDate);
                        }
                    }
                }
                if (formattedText != null) {
                    moviedetails_in_theaters.setText(formattedText);
                    moviedetails_in_theaters.setVisibility(View.VISIBLE);
                } else {
                    moviedetails_in_theaters.setVisibility(View.GONE);
                }
            }

            // Directors, writers, genres and cast all follow one pattern: a labelled row when the
            // string is non-empty and a hidden row otherwise, whatever the short-form flag is.
            if (moviedetails_director != null) {
                String directors = content.getArtistNames(TalentListElement.ARTIST_TYPE.DIRECTOR);
                if (!StringHelper.isEmpty(directors)) {
                    SpannableStringBuilder formattedText = StringHelper.getFormattedContentMetadata(
                        Localizer.get(KEYS.TITLEDETAIL_DIRECTEDBY), directors);
                    moviedetails_director.setText(formattedText);
                    moviedetails_director.setVisibility(View.VISIBLE);
                } else {
                    moviedetails_director.setVisibility(View.GONE);
                }
            }
            if (moviedetails_writer != null) {
                String writers = content.getArtistNames(TalentListElement.ARTIST_TYPE.WRITER);
                if (!StringHelper.isEmpty(writers)) {
                    SpannableStringBuilder formattedText = StringHelper.getFormattedContentMetadata(
                        Localizer.get(KEYS.TITLEDETAIL_WRITTENBY), writers);
                    moviedetails_writer.setText(formattedText);
                    moviedetails_writer.setVisibility(View.VISIBLE);
                } else {
                    moviedetails_writer.setVisibility(View.GONE);
                }
            }
            if (moviedetails_genres != null) {
                String genres = content.getGenres();
                if (!StringHelper.isEmpty(genres)) {
                    SpannableStringBuilder formattedText = StringHelper.getFormattedContentMetadata(
                        Localizer.get(KEYS.TITLEDETAIL_GENRES), genres);
                    moviedetails_genres.setText(formattedText);
                    moviedetails_genres.setVisibility(View.VISIBLE);
                } else {
                    moviedetails_genres.setVisibility(View.GONE);
                }
            }
            if (moviedetails_cast != null) {
                String cast = content.getArtistNames(TalentListElement.ARTIST_TYPE.ACTOR);
                if (!StringHelper.isEmpty(cast)) {
                    SpannableStringBuilder formattedText = StringHelper.getFormattedContentMetadata(
                        Localizer.get(KEYS.TITLEDETAIL_CAST), cast);
                    moviedetails_cast.setText(formattedText);
                    moviedetails_cast.setVisibility(View.VISIBLE);
                } else {
                    moviedetails_cast.setVisibility(View.GONE);
                }
            }
            if (moviedetails_synopsis != null) {
                String synopsisSpanText = Localizer.get(KEYS.TITLEDETAIL_SYNOPSIS);
                // Makes the localized label a template with a placeholder before the text is
                // filled in, so a label of "Synopsis" becomes "Synopsis: %s".
                if (!synopsisSpanText.contains("%s")) synopsisSpanText = synopsisSpanText + ": %s";
                // The long synopsis is preferred and the short one is the fallback; with neither
                // the row is hidden.
                if (!StringHelper.isEmpty(content.getLong_synopsis())) {
                    SpannableStringBuilder formattedText = StringHelper.getFormattedContentMetadata(
                        synopsisSpanText, content.getLong_synopsis());
                    moviedetails_synopsis.setText(formattedText);
                    moviedetails_synopsis.setVisibility(View.VISIBLE);
                } else if (!StringHelper.isEmpty(content.getShort_synopsis())) {
                    SpannableStringBuilder formattedText = 
                        StringHelper.getFormattedContentMetadata(synopsisSpanText, 
                            content.getShort_synopsis());
                    moviedetails_synopsis.setText(formattedText);
                    moviedetails_synopsis.setVisibility(View.VISIBLE);
                } else {
                    moviedetails_synopsis.setVisibility(View.GONE);
                }

                if (moviedetails_synopsis_more != null) {
                    // Decide after layout whether the synopsis is long enough to need the expand toggle
                    moviedetails_synopsis_more.post(new Runnable() {
                        @Override
                        public void run() {
                            // Under eight lines the text already fits inside the cap, so no toggle
                            // is shown. At eight or more lines the toggle is hidden only when the
                            // last line has no ellipsis; a missing layout or zero lines keeps it.
                            if (moviedetails_synopsis.getLineCount() < 8) {
                                moviedetails_synopsis_more.setVisibility(View.GONE);
                            } else {
                                boolean shouldAddMoreText = true;
                                Layout l = moviedetails_synopsis.getLayout();
                                if (l != null) {
                                    int lines = l.getLineCount();
                                    if (lines > 0) {
                                        if (l.getEllipsisCount(lines-1) <= 0) {
                                            moviedetails_synopsis_more.setVisibility(View.GONE);
                                            shouldAddMoreText = false;
                                        }
                                    }
                                }

                                // Arming the toggle: a global layout listener keeps the "+" or "-"
                                // label in step after every relayout, and one click listener,
                                // shared by the toggle and the synopsis text, switches between the
                                // eight-line cap and unlimited lines.
                                if (shouldAddMoreText) {
                                    moviedetails_synopsis_more.setVisibility(View.VISIBLE);
                                    ViewTreeObserver vto = moviedetails_synopsis.getViewTreeObserver();
                                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            resetSynopsisMoreButtonVisibility();
                                        }
                                    });
                                    View.OnClickListener moreClickListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Below API 16 a click changes nothing, in line with
                                            // setupView applying the cap only from that level.
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                                if (moviedetails_synopsis.getMaxLines() == 8) {
                                                    moviedetails_synopsis.setMaxLines(Integer.MAX_VALUE);
                                                } else {
                                                    moviedetails_synopsis.setMaxLines(8);
                                                }
                                            }
                                        }
                                    };
                                    moviedetails_synopsis_more.setOnClickListener(moreClickListener);
                                    moviedetails_synopsis.setOnClickListener(moreClickListener);
                                }
                            }
                        }
                    });
                }
            }

            // The poster uses the largest available size, then falls back to medium, then small,
            // then the bundled loading image.
            if (contentlocker.getPosterURL(Asset.ASSET_SUB_TYPE.LARGE_IMAGE) != null) {
                PicassoTrustAll.loadImageIntoView(ElrorixApplication.getContext(),
                        content.getPosterURL(Asset.ASSET_SUB_TYPE.LARGE_IMAGE), posterView);
            } else if (contentlocker.getPosterURL(Asset.ASSET_SUB_TYPE.MEDIUM_IMAGE) != null) {
                PicassoTrustAll.loadImageIntoView(ElrorixApplication.getContext(),
                        content.getPosterURL(Asset.ASSET_SUB_TYPE.MEDIUM_IMAGE), posterView);
            } else if (contentlocker.getPosterURL(Asset.ASSET_SUB_TYPE.SMALL_IMAGE) != null) {
                PicassoTrustAll.loadImageIntoView(ElrorixApplication.getContext(),
                        content.getPosterURL(Asset.ASSET_SUB_TYPE.SMALL_IMAGE), posterView);
            } else {
                posterView.setImageResource(R.drawable.poster_loading_small);
            }

            posterView.setVisibility(View.VISIBLE);
            // The banners follow the rights flag and the castable flag of the held content.
            if (uvBanner != null) {
                if (contentlocker.isUVRightsType()) {
                    uvBanner.setVisibility(View.VISIBLE);
                } else {
                    uvBanner.setVisibility(View.GONE);
                }
            }
            if (castBanner != null) {
                if (contentlocker.isCastable()) {
                    castBanner.setVisibility(View.VISIBLE);
                } else {
                    castBanner.setVisibility(View.GONE);
                }
            }

            // With a trailer URL the button is enabled with the shared listener. Without one the
            // listener is also removed, so a listener set for earlier content does not remain.
            if (trailerBtn != null) {
                if (!StringHelper.isEmpty(content.getTrailerURL())) {
                    trailerBtn.setOnClickListener(trailerButtonOnClickListener);
                    trailerBtn.setVisibility(View.VISIBLE);
                    trailerBtn.setEnabled(true);
                } else {
                    trailerBtn.setOnClickListener(null);
                    trailerBtn.setVisibility(View.GONE);
                    trailerBtn.setEnabled(false);
                }
            }

            // A separator is shown only when some item before it is visible
            View ratingSeparator = findViewById(R.id.moviedetails_rating_separator);
            // isSthVisible starts as the in-theaters row's visibility and builds up from left to
            // right. Each separator copies its own row's visibility only when something before it
            // is visible. For example, with in-theaters gone and rating and runtime visible, the
            // rating separator is gone, the flag turns true, and the runtime separator is visible.
            boolean isSthVisible =
                (moviedetails_in_theaters.getVisibility() == View.VISIBLE) ? true : false;
            if (ratingSeparator != null) {
                ratingSeparator.setVisibility(isSthVisible ? moviedetails_rating.getVisibility() : View.GONE);
                isSthVisible = isSthVisible || moviedetails_rating.getVisibility() == View.VISIBLE;
            }
            View runtimeSeparator = findViewById(R.id.moviedetails_runtime_separator);
            if (runtimeSeparator != null) {
                runtimeSeparator.setVisibility(isSthVisible ? moviedetails_runtime.getVisibility() : View.GONE);
                isSthVisible = isSthVisible || moviedetails_runtime.getVisibility() == View.VISIBLE;
            }
            // The banner separator shows only when something earlier is visible and at least one
            // of the UV or cast banners is shown.
            View uvSeparator = findViewById(R.id.imageView_moviedetails_uv_banner_separator);
            if (uvSeparator != null) {
                uvSeparator.setVisibility(isSthVisible ?
                        ((castBanner.getVisibility() == View.VISIBLE || uvBanner.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE) : View.GONE);
            }

            // The rating panel gets the icon-size and title-orientation fields, which subclasses
            // can set before this point.
            if (ratingPanel != null) {
                ratingPanel.loadWithContent(content, ratingIconSize, ratingTitleOrientation);
            }
        } else {
            finish();
            ElrorixLogger.e("FlxMain", "AbstractMovieDetailsActivity: content is null");
        }
    }

    /**
     * On tablets this only logs whether the current orientation is landscape or portrait. Any
     * other value passes through the switch without a log line, and no orientation is requested
     * here.
     */
    protected void lockOrientation() {
        if (TabletUtils.isTablet()) {
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    ElrorixLogger.d("FlxMain", "AbstractContentDetailsActivity.lockOrientation: ORIENTATION_LANDSCAPE");
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    ElrorixLogger.d("FlxMain", "AbstractContentDetailsActivity.lockOrientation: ORIENTATION_PORTRAIT");
                    break;
            }
        }
    }

    /**
     * UNSPECIFIED lets the system choose the orientation again; phones are left as they are.
     */
    protected void unlockOrientation() {
        if (TabletUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
