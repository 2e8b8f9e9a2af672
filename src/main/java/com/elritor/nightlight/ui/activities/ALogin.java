/*
 * Login screen that checks the typed email and password, signs in, and loads the user's favorites
 * and playlists before returning RESULT_OK to whichever screen started it. The view fields are
 * assigned and init is called from outside this class once the layout is set, so every method here
 * expects those fields to be non-null. A successful registration result also closes this screen
 * with RESULT_OK. A password reset is sent through the web-service builder with an email body
 * built by AForgotPassword.
 */
package com.elritor.nightlight.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elritor.nightlight.R;
import com.elritor.nightlight.helpers.HUser;
import com.elritor.nightlight.utils.Dimensions;
import com.elritor.nightlight.utils.UDebug;
import com.elritor.nightlight.utils.UForm;
import com.elritor.nightlight.utils.UScreen;
import com.elritor.nightlight.utils.UString;
import com.elritor.nightlight.utils.UViews;
import com.elritor.nightlight.ws.WsBuilder;
import com.elritor.nightlight.ws.entities.favorites.RFavorites;
import com.elritor.nightlight.ws.entities.forgotpass.RForgotPassword;
import com.elritor.nightlight.ws.entities.login.RLogin;
import com.elritor.nightlight.ws.entities.playlists.RAllPlaylists;
import com.elritor.nightlight.ws.errorhandling.WsErrorDetails;
import com.elritor.nightlight.ws.errorhandling.helpers.HWsErrors;
import com.elritor.nightlight.ws.interfaces.ResponseListenerString;
import com.squareup.picasso.Picasso;

public class ALogin extends ABilling {

	// ONCREATE

	void init() {
		// The background is loaded at 80% of screen width with a fixed height ratio; on a 1000 px
		// wide screen it is resized to 800 by 599 px.
		final float newWidth = UScreen.getScreenWidth(this) * 0.80f;
		Picasso.get().load(R.drawable.bckgnd_login)
				.resize((int)newWidth, (int)(0.74895835f * newWidth)).noFade()
				.into(ivBckgnd);

		// The form starts below the artwork; on a 1000 px wide screen the top padding is
		// (int)(1000 * 1258 / 1680 * 0.92) = 688 px.
		int topPadding = (int) (UScreen.getScreenWidth(this) * 1258.0f / 1680.0f * 0.92f);
		UViews.setDimensions(vInnerContainer, new Dimensions().topPadding(topPadding));

		// Below is debug only
		if (UDebug.isDebuggable()) {
			etEmail.setText("tester@mail.example");
			etPass.setText("DEBUG_PASSWORD");
		}
	}

	// ONKEYDOWN

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super so the fade pair replaces the default exit animation of the finishing
		// screen.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	// ONRESULT

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 321 is the request code onRegisterClicked passes to ARegister; any other code, or a
		// registration result other than RESULT_OK, leaves this screen open.
		if (requestCode == 321) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}

		}
	}

	// FIELDS (VIEWS)

	View vInnerContainer;
	EditText etEmail;
	EditText etPass;
	ImageView ivBckgnd;

	// CALLBACKS (VIEWS)

	void onRegisterClicked() {
		// Started for a result so that onActivityResult can close this screen too when
		// registration succeeds.
		ARegister.openActivity(this, 321);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	void onLoginClicked() {
		// Invalid input stops here, and isInputValid has already shown any error dialog.
		if (isInputValid()) {
			callLogin();
		}
	}

	void onForgotPassClicked() {
		// The dialog is prefilled with the current email field so the user need not retype it, and
		// the callback receives the edited text.
		new MaterialDialog.Builder(this).title(R.string.a_login_forgot_password)
				.content(R.string.a_login_forgot_pass_content)
				.inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT)
				.input("", etEmail.getText().toString(), new MaterialDialog.InputCallback() {
					@Override public void onInput(MaterialDialog dialog, CharSequence input) {
						callForgotPassword(input.toString());
					}
				})
				.positiveText(R.string.dialog_ok)
				.negativeText(R.string.dialog_cancel)
				.show();
	}

	// PRIVATE METHODS

	private boolean isInputValid() {
		String email = etEmail.getText().toString();
		String password = etPass.getText().toString();

		// When UString.stringsExist rejects either value, the method returns false without showing
		// any dialog.
		if (!UString.stringsExist(email, password)) {
			return false;
		}

		// Zero means no error, and the email check runs first, so only one message appears: a
		// valid email with password "abc12" (5 characters) gives form_password_too_short, while an
		// invalid email with the same password reports only the email.
		int errorRes = 0;
		if (!UForm.isValidEmail(email)) {
			errorRes = R.string.form_invalid_email;
		} else if (password.length() < 6) {
			errorRes = R.string.form_password_too_short;
		}

		if (errorRes != 0) {
			new MaterialDialog.Builder(this).title(R.string.dialog_error)
					.content(errorRes).positiveText(R.string.dialog_ok).show();
			return false;
		}

		return true;
	}

	private void callLogin() {
		// Three requests run in a chain, each started from the previous one's success: login, then
		// favorites, then playlists. Only when all three succeed is RESULT_OK set and the screen
		// closed; a failure at any step hides the loader, shows the error dialog and leaves the
		// user here to retry.
		showLoader();
		// The credentials are read once and captured, so edits made while the requests run do not
		// change what the later calls send.
		final String email = etEmail.getText().toString();
		final String password = etPass.getText().toString();

		//noinspection Convert2MethodRef
		HUser.instance().login(this, new ResponseListenerString<RLogin>() {
			@Override public void onSuccess(RLogin entity) {
				HUser.instance().getFavorites(ALogin.this, new ResponseListenerString<RFavorites>() {
					@Override public void onSuccess(RFavorites entity) {
						HUser.instance().getPlaylists(ALogin.this, new ResponseListenerString<RAllPlaylists>() {
							@Override public void onSuccess(RAllPlaylists entity) {
								hideLoader();
								setResult(RESULT_OK);
								finish();
							}

							@Override public void onError(WsErrorDetails error) {
								hideLoader();
								HWsErrors.showDialog(ALogin.this, error, null);
							}
						}, email, password);
					}

					@Override public void onError(WsErrorDetails error) {
						hideLoader();
						HWsErrors.showDialog(ALogin.this, error, null);
					}
				}, email, password);
			}

			@Override public void onError(WsErrorDetails error) {
				hideLoader();
				HWsErrors.showDialog(ALogin.this, error, null);
			}
		}, email, password);
	}

	private void callForgotPassword(String email) {
		// An empty reset address sends nothing and shows no message.
		if (UString.stringExists(email)) {
			showLoader();
			// The request carries the address, a localized subject, and a body that
			// AForgotPassword produces for that address.
			WsBuilder.build(this).forgotPassword(new ResponseListenerString<RForgotPassword>() {
				@Override public void onSuccess(RForgotPassword entity) {
					hideLoader();
					// The reset request is recorded for this address before the confirmation
					// dialog is shown.
					AForgotPassword.setSentForgotPasswordResetRequest(ALogin.this, email);
					new MaterialDialog.Builder(ALogin.this).content(R.string.a_login_forgot_pass_success)
							.positiveText(R.string.dialog_ok).show();
				}

				@Override public void onError(WsErrorDetails error) {
					hideLoader();
					HWsErrors.showDialog(ALogin.this, error, null);
				}
			}, email, getString(R.string.a_login_forgot_pass_email_subject), AForgotPassword.getEmailContent(this, email));
		}

	}

	// OPEN ACTIVITY

	public static void openActivity(Context ctx, int requestCode) {
		// CLEAR_TOP with SINGLE_TOP reuses an existing login screen in the task instead of
		// stacking a second one, and startForResult lets the caller learn whether sign-in
		// succeeded.
		ALogin_.intent(ctx).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.startForResult(requestCode);
	}
}
