/*
 * Builds ProviderDaoFacade objects for Dagger by pairing constructor injection with one field
 * injection. Each call to get() takes one value from each of the first eight providers, passes
 * them to the constructor through newInstance, and then writes the cardRankStorage field through
 * ProviderDaoFacade_MembersInjector from the ninth provider. The field write always happens after
 * construction, so the object is complete only once get() returns.
 */
package com.amazon.firecard.deviceagent.provider;

import android.content.ContentValues;
import android.net.wifi.WifiManager;

import com.amazon.firecard.deviceagent.cardrankstorage.CardRankStorage;
import com.amazon.firecard.deviceagent.data.CardsDao;
import com.amazon.firecard.deviceagent.data.CardsDatabaseHelper;
import com.amazon.firecard.deviceagent.data.GroupsDao;
import com.amazon.firecard.deviceagent.session.SharedPreferenceManager;
import com.amazon.firemetrics.MetricReporter;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import java.util.Comparator;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ProviderDaoFacade_Factory implements Factory<ProviderDaoFacade> {
  private final Provider<CardsDao> cardsDaoProvider;

  private final Provider<GroupsDao> groupsDaoProvider;

  private final Provider<MetricReporter> minervaMetricReporterProvider;

  private final Provider<Comparator<ContentValues>> comparatorProvider;

  private final Provider<CardsDatabaseHelper> dbHelperProvider;

  private final Provider<SharedPreferenceManager> preferencesProvider;

  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<CardRankStorage> cardRankStorageProvider;

  // Separate from cardRankStorageProvider even though both supply CardRankStorage: this one feeds
  // the field write, the other feeds the constructor argument, so the two values can differ if the
  // providers differ.
  private final Provider<CardRankStorage> memberCardRankStorageProvider;

  // Only stores the nine providers and asks none of them for a value, so dependencies are resolved
  // later, once per get() call.
  public ProviderDaoFacade_Factory(Provider<CardsDao> cardsDaoProvider,
      Provider<GroupsDao> groupsDaoProvider,
      Provider<MetricReporter> minervaMetricReporterProvider,
      Provider<Comparator<ContentValues>> comparatorProvider,
      Provider<CardsDatabaseHelper> dbHelperProvider,
      Provider<SharedPreferenceManager> preferencesProvider,
      Provider<WifiManager> wifiManagerProvider, Provider<CardRankStorage> cardRankStorageProvider,
      Provider<CardRankStorage> memberCardRankStorageProvider) {
    this.cardsDaoProvider = cardsDaoProvider;
    this.groupsDaoProvider = groupsDaoProvider;
    this.minervaMetricReporterProvider = minervaMetricReporterProvider;
    this.comparatorProvider = comparatorProvider;
    this.dbHelperProvider = dbHelperProvider;
    this.preferencesProvider = preferencesProvider;
    this.wifiManagerProvider = wifiManagerProvider;
    this.cardRankStorageProvider = cardRankStorageProvider;
    this.memberCardRankStorageProvider = memberCardRankStorageProvider;
  }

  @Override
  public ProviderDaoFacade get() {
    // Calls newInstance rather than the constructor directly, so both creation paths build the
    // object the same way. Each call creates a new facade; whether the dependencies passed in are
    // shared depends on the providers.
    ProviderDaoFacade instance = newInstance(cardsDaoProvider.get(), groupsDaoProvider.get(), minervaMetricReporterProvider.get(), comparatorProvider.get(), dbHelperProvider.get(), preferencesProvider.get(), wifiManagerProvider.get(), cardRankStorageProvider.get());
    // Runs after construction, so the value from memberCardRankStorageProvider is the last one
    // written to the cardRankStorage field.
    ProviderDaoFacade_MembersInjector.injectCardRankStorage(instance, memberCardRankStorageProvider.get());
    return instance;
  }

  // Static entry point with the same argument order as the constructor; swapping the two
  // CardRankStorage providers here would swap which one reaches the constructor and which reaches
  // the field.
  public static ProviderDaoFacade_Factory create(Provider<CardsDao> cardsDaoProvider,
      Provider<GroupsDao> groupsDaoProvider,
      Provider<MetricReporter> minervaMetricReporterProvider,
      Provider<Comparator<ContentValues>> comparatorProvider,
      Provider<CardsDatabaseHelper> dbHelperProvider,
      Provider<SharedPreferenceManager> preferencesProvider,
      Provider<WifiManager> wifiManagerProvider, Provider<CardRankStorage> cardRankStorageProvider,
      Provider<CardRankStorage> memberCardRankStorageProvider) {
    return new ProviderDaoFacade_Factory(cardsDaoProvider, groupsDaoProvider, minervaMetricReporterProvider, comparatorProvider, dbHelperProvider, preferencesProvider, wifiManagerProvider, cardRankStorageProvider, memberCardRankStorageProvider);
  }

  // Constructor injection only: an object made here has not had its cardRankStorage field written
  // by this factory.
  public static ProviderDaoFacade newInstance(CardsDao cardsDao, GroupsDao groupsDao,
      MetricReporter minervaMetricReporter, Comparator<ContentValues> comparator,
      CardsDatabaseHelper dbHelper, SharedPreferenceManager preferences,
      WifiManager wifiManager, CardRankStorage cardRankStorage) {
    return new ProviderDaoFacade(cardsDao, groupsDao, minervaMetricReporter, comparator, dbHelper, preferences, wifiManager, cardRankStorage);
  }
}
