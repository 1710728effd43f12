/*
 * ViewModel that forwards token registration and reward refresh to a MainRepository, which it
 * creates in its constructor using the context field as it stands at that moment.
 */
package com.mirovia.cashrewards.ViewModels;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.mirovia.cashrewards.Repositories.MainRepository;

public class MainActivityViewModel extends ViewModel {
    MainRepository repository;
    Context context;

    public MainActivityViewModel()
    {
        repository = new MainRepository(context);
    }


    public void addToken(String s) {
        repository.addToken(s);
    }

    public void getRewards() {
        repository.getRewards();
    }

}
