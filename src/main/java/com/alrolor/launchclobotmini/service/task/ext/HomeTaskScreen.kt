/*
 * Builds the home menu and a reusable sub-screen frame with Compose. HomeScreen turns each of its
 * four buttons into one call on the ScreenOut.Home it is given, so it keeps no state and only
 * forwards clicks. HomeText and HomeButton share one fixed cell size, which lets the other screens
 * stack them in centred columns. SubScreen draws a header row with a title and back button above a
 * bordered body slot, and the other screens pass their content into it through onBody. Outlines
 * come from LocalDevelAttr's border, so with no provider in scope they use the default
 * DevelAttr().
 */
package com.alrolor.launchclobotmini.service.task.ext

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alrolor.launchclobotmini.BuildConfig
import com.alrolor.launchclobotmini.R
import com.alrolor.launchclobotmini.service.LocalDevelAttr
import com.alrolor.launchclobotmini.service.ScreenOut

/**
 * Draws a 32sp centred label in the same cell size as HomeButton; SelectApkOrResourceScreen uses
 * it for the site name.
 */
@Composable
fun HomeText(text : String){
    // Fixed 260x50 size then 2dp padding leaves a 256x46 text area, and wrapContentHeight centres
    // the 32sp line vertically within it.
    Text(text, fontSize = 32.sp,
        modifier = Modifier
            .size(260.dp, 50.dp)
            .padding(2.dp)
            .wrapContentHeight()
            .border(LocalDevelAttr.current.border),
        textAlign = TextAlign.Center
    )
}

/**
 * The click handler goes straight to the Button, and the label is 16sp, half the size of
 * HomeText's.
 */
@Composable
fun HomeButton(text: String, onClick: () -> Unit){
    // Same 260x50 footprint with 2dp inset as HomeText, so buttons and texts line up in one
    // column.
    Button(onClick = onClick,
        modifier = Modifier
            .size(260.dp, 50.dp)
            .padding(2.dp)
            .border(LocalDevelAttr.current.border)
    ){
        Text(text, fontSize = 16.sp)
    }
}


/**
 * Nothing is remembered here; each button's lambda captures the Home it was given, so a new Home
 * takes effect on the next recomposition.
 */
@Composable
fun HomeScreen(home: ScreenOut.Home){
    // Surface stacks its children, so the full-size version text below is drawn over the button
    // column rather than after it.
    Surface(){
        // Centring on both axes places the four 50dp buttons as one 200dp-tall block in the middle
        // of the screen.
        Column(modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ){
            // Declaration order is the on-screen order from top to bottom.
            HomeButton("Install Auto", onClick = { home.installAuto() })
            HomeButton("Install Manual", onClick = { home.installManual() })
            HomeButton("Update Launcher", onClick = { home.updateLauncher() })
            HomeButton("Exit", onClick = { home.exit() })
        }
        // Filling the whole surface with right alignment puts the version label in the top-right
        // corner.
        Text("version: ${BuildConfig.VERSION_NAME}", modifier = Modifier.fillMaxSize(), textAlign = TextAlign.Right)
    }
}

/**
 * Shared frame for the sub-pages: onBack runs only from the header button, and onBody is placed at
 * the top-start corner of the body Box.
 */
@Composable
fun SubScreen(title: String, onBack: () -> Unit, onBody: @Composable () -> Unit){
    // The 5dp padding comes before the border, so the outline sits 5dp inside the screen edge.
    Surface(modifier = Modifier
        .fillMaxSize()
        .padding(5.dp)
        .border(LocalDevelAttr.current.border)
    ){
        // The header comes first, and the body's fillMaxSize then takes the height left below the
        // 50dp header.
        Column(modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ){
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .border(LocalDevelAttr.current.border),
            contentAlignment = Alignment.TopStart
            ){
                // The title fills the whole 50dp header so it centres across the full width; the
                // back button declared after it is drawn on top of its left 80dp.
                Text(title, modifier=Modifier
                    .border(LocalDevelAttr.current.border)
                    .fillMaxSize()
                    .wrapContentHeight(),
                    fontSize = 32.sp,
                    textAlign = TextAlign.Center
                )
                // Width 80dp and height 50dp are fixed before fillMaxHeight, so fillMaxHeight can
                // only fill those same 50dp.
                Button(
                    modifier = Modifier
                        .width(80.dp)
                        .height(50.dp)
                        .fillMaxHeight(),
                    onClick = { onBack() },
                    content = {
                        Image(
                            painter = painterResource(R.drawable.baseline_arrow_left_24),
                            contentDescription = null,
                        )
                    }
                )
            }
            // The two paddings add up: 2dp on the sides and bottom, 12dp on top, with the border
            // drawn inside that inset.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(2.dp)
                    .padding(top=10.dp)
                    .border(1.dp, Color.Black, RectangleShape),
                contentAlignment = Alignment.TopStart,
            ){
                // The body content is drawn inside the 1dp black outline, anchored at its
                // top-start corner.
                onBody()
            }
        }
    }
}
