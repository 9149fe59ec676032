package com.amazon.firelauncher.view
