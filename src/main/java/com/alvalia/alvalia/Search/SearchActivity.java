/*
 * Search screen with two tabs. A ViewPager's FragmentPagerAdapter returns SearchFragment for
 * position 0 and SearchByStyleFragment for any other position, and TabLayout takes its tab labels
 * from the titles array. Up and finish close the screen with a slide animation.
 */
package com.alvalia.alvalia.Search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.alvalia.alvalia.R;

public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewCompat.setLayoutDirection(getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);
        setTitle("بحث");

        // tab 0: search by filters, tab 1: search by body style; both fragments open the "Search" list themselves
        final String[] titles = {"بحث", "حسب النوع"};
        ViewPager viewPager = findViewById(R.id.searchViewPager);
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // that position, and keeps the fragments it creates.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position except 0 gets the style fragment, so a third title would add
                // another SearchByStyleFragment page.
                if (position == 0) {
                    return new SearchFragment();
                }
                return new SearchByStyleFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.searchTabs);
        // setupWithViewPager builds one tab per page from getPageTitle and keeps tab and page
        // selection in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Same slide transition as the other screens, applied on every way of closing.
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
