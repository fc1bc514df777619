/*
 * Application subclass that adds no behaviour. Tests use its package name to find the preferences
 * file.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven;

import android.app.Application;

public class TaxHeavenApplication extends Application {
}
