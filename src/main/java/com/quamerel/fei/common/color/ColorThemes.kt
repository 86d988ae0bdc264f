package com.quamerel.fei.common.color

import com.quamerel.fei.common.data.store.ColorThemeEntry

// The built-in themes offered as samples. Each name must differ, since the samples are listed by
// name.

/**
 * A plain light theme with a blue accent.
 */
val lightColorTheme = ColorThemeEntry(
    name = "Light",
    accentColorCode = "#1A73E8",
    backgroundColorCode = "#F1F3F4",
    componentBackgroundColorCode = "#FFFFFF",
    actionableComponentColorCode = "#202124",
    insightComponentColorCode = "#5F6368",
    dividerColorCode = "#DADCE0",
    actionBarAccentColorCode = "#1A73E8",
    actionBarBackgroundColorCode = "#FFFFFF",
    actionBarTitleColorCode = "#202124",
    actionBarIconColorCode = "#5F6368",
    actionBarTabTextColorCode = "#5F6368",
    actionBarDividerColorCode = "#DADCE0",
    commentBackgroundColorCode = "#FFFFFF",
    commentTextColorCode = "#202124",
    commentQuoteColorCode = "#2E7D32",
    commentLinkColorCode = "#1A73E8",
    commentReferenceColorCode = "#C5221F",
    commentTeaserHiddenColorCode = "#202124",
    commentTeaserShownColorCode = "#5F6368"
)

/**
 * The default dark theme: light grey text on dark grey.
 */
val darkColorTheme = ColorThemeEntry(
    name = "Dark",
    accentColorCode = "#8AB4F8",
    backgroundColorCode = "#121212",
    componentBackgroundColorCode = "#1E1E1E",
    actionableComponentColorCode = "#E8EAED",
    insightComponentColorCode = "#9AA0A6",
    dividerColorCode = "#3C4043",
    actionBarAccentColorCode = "#8AB4F8",
    actionBarBackgroundColorCode = "#1E1E1E",
    actionBarTitleColorCode = "#E8EAED",
    actionBarIconColorCode = "#BDC1C6",
    actionBarTabTextColorCode = "#9AA0A6",
    actionBarDividerColorCode = "#3C4043",
    commentBackgroundColorCode = "#1E1E1E",
    commentTextColorCode = "#E8EAED",
    commentQuoteColorCode = "#81C995",
    commentLinkColorCode = "#8AB4F8",
    commentReferenceColorCode = "#F28B82",
    commentTeaserHiddenColorCode = "#5F6368",
    commentTeaserShownColorCode = "#BDC1C6"
)

/**
 * Black backgrounds for OLED screens.
 */
val blackColorTheme = ColorThemeEntry(
    name = "Black",
    accentColorCode = "#4FC3F7",
    backgroundColorCode = "#000000",
    componentBackgroundColorCode = "#0A0A0A",
    actionableComponentColorCode = "#F5F5F5",
    insightComponentColorCode = "#A0A0A0",
    dividerColorCode = "#262626",
    actionBarAccentColorCode = "#4FC3F7",
    actionBarBackgroundColorCode = "#000000",
    actionBarTitleColorCode = "#F5F5F5",
    actionBarIconColorCode = "#D0D0D0",
    actionBarTabTextColorCode = "#A0A0A0",
    actionBarDividerColorCode = "#262626",
    commentBackgroundColorCode = "#0A0A0A",
    commentTextColorCode = "#F5F5F5",
    commentQuoteColorCode = "#9CCC65",
    commentLinkColorCode = "#4FC3F7",
    commentReferenceColorCode = "#EF9A9A",
    commentTeaserHiddenColorCode = "#3A3A3A",
    commentTeaserShownColorCode = "#D0D0D0"
)

/**
 * The default light theme: warm browns on cream.
 */
val mumeiColorTheme = ColorThemeEntry(
    name = "Mumei",
    accentColorCode = "#8D6E63",
    backgroundColorCode = "#F5F0EB",
    componentBackgroundColorCode = "#FFFDFA",
    actionableComponentColorCode = "#3E2723",
    insightComponentColorCode = "#85746A",
    dividerColorCode = "#E6DCD3",
    actionBarAccentColorCode = "#8D6E63",
    actionBarBackgroundColorCode = "#FFFDFA",
    actionBarTitleColorCode = "#3E2723",
    actionBarIconColorCode = "#6D4C41",
    actionBarTabTextColorCode = "#85746A",
    actionBarDividerColorCode = "#E6DCD3",
    commentBackgroundColorCode = "#FFFDFA",
    commentTextColorCode = "#3E2723",
    commentQuoteColorCode = "#5E7A1A",
    commentLinkColorCode = "#3F6A9E",
    commentReferenceColorCode = "#B0413E",
    commentTeaserHiddenColorCode = "#3E2723",
    commentTeaserShownColorCode = "#85746A"
)

/**
 * Dark greens on a pale green background.
 */
val greenColorTheme = ColorThemeEntry(
    name = "Green",
    accentColorCode = "#2E7D32",
    backgroundColorCode = "#E8F5E9",
    componentBackgroundColorCode = "#FFFFFF",
    actionableComponentColorCode = "#1B3A1D",
    insightComponentColorCode = "#557A58",
    dividerColorCode = "#C8E6C9",
    actionBarAccentColorCode = "#FFFFFF",
    actionBarBackgroundColorCode = "#2E7D32",
    actionBarTitleColorCode = "#FFFFFF",
    actionBarIconColorCode = "#FFFFFF",
    actionBarTabTextColorCode = "#C8E6C9",
    actionBarDividerColorCode = "#1B5E20",
    commentBackgroundColorCode = "#FFFFFF",
    commentTextColorCode = "#1B3A1D",
    commentQuoteColorCode = "#33691E",
    commentLinkColorCode = "#1565C0",
    commentReferenceColorCode = "#C62828",
    commentTeaserHiddenColorCode = "#1B3A1D",
    commentTeaserShownColorCode = "#557A58"
)

/**
 * Black text on white, without colour.
 */
val blackAndWhiteColorTheme = ColorThemeEntry(
    name = "Black & White",
    accentColorCode = "#000000",
    backgroundColorCode = "#FFFFFF",
    componentBackgroundColorCode = "#FFFFFF",
    actionableComponentColorCode = "#000000",
    insightComponentColorCode = "#555555",
    dividerColorCode = "#CCCCCC",
    actionBarAccentColorCode = "#000000",
    actionBarBackgroundColorCode = "#FFFFFF",
    actionBarTitleColorCode = "#000000",
    actionBarIconColorCode = "#000000",
    actionBarTabTextColorCode = "#555555",
    actionBarDividerColorCode = "#CCCCCC",
    commentBackgroundColorCode = "#FFFFFF",
    commentTextColorCode = "#000000",
    commentQuoteColorCode = "#444444",
    commentLinkColorCode = "#000000",
    commentReferenceColorCode = "#000000",
    commentTeaserHiddenColorCode = "#000000",
    commentTeaserShownColorCode = "#555555"
)

/**
 * Pinks and lilacs on deep purple.
 */
val emperorsChildren = ColorThemeEntry(
    name = "Emperor's Children",
    accentColorCode = "#F06292",
    backgroundColorCode = "#22152F",
    componentBackgroundColorCode = "#2F1F40",
    actionableComponentColorCode = "#F3E5F5",
    insightComponentColorCode = "#C7A5D6",
    dividerColorCode = "#46325C",
    actionBarAccentColorCode = "#F06292",
    actionBarBackgroundColorCode = "#1A1024",
    actionBarTitleColorCode = "#F3E5F5",
    actionBarIconColorCode = "#E1BEE7",
    actionBarTabTextColorCode = "#C7A5D6",
    actionBarDividerColorCode = "#46325C",
    commentBackgroundColorCode = "#2F1F40",
    commentTextColorCode = "#F3E5F5",
    commentQuoteColorCode = "#AED581",
    commentLinkColorCode = "#80CBC4",
    commentReferenceColorCode = "#FF8A80",
    commentTeaserHiddenColorCode = "#5C4470",
    commentTeaserShownColorCode = "#E1BEE7"
)

/**
 * Sea blues on a light sky background.
 */
val azureBreeze = ColorThemeEntry(
    name = "Azure Breeze",
    accentColorCode = "#0288D1",
    backgroundColorCode = "#E6F4FB",
    componentBackgroundColorCode = "#FFFFFF",
    actionableComponentColorCode = "#0D3B56",
    insightComponentColorCode = "#4F7A94",
    dividerColorCode = "#C5E3F2",
    actionBarAccentColorCode = "#FFFFFF",
    actionBarBackgroundColorCode = "#0277BD",
    actionBarTitleColorCode = "#FFFFFF",
    actionBarIconColorCode = "#FFFFFF",
    actionBarTabTextColorCode = "#B3E0F5",
    actionBarDividerColorCode = "#01579B",
    commentBackgroundColorCode = "#FFFFFF",
    commentTextColorCode = "#0D3B56",
    commentQuoteColorCode = "#2E7D32",
    commentLinkColorCode = "#0277BD",
    commentReferenceColorCode = "#D84315",
    commentTeaserHiddenColorCode = "#0D3B56",
    commentTeaserShownColorCode = "#4F7A94"
)

/**
 * Orange accents on charcoal.
 */
val expressDark = ColorThemeEntry(
    name = "Express Dark",
    accentColorCode = "#FF9800",
    backgroundColorCode = "#1A1A1A",
    componentBackgroundColorCode = "#262626",
    actionableComponentColorCode = "#F5F5F5",
    insightComponentColorCode = "#A6A6A6",
    dividerColorCode = "#3A3A3A",
    actionBarAccentColorCode = "#FF9800",
    actionBarBackgroundColorCode = "#111111",
    actionBarTitleColorCode = "#F5F5F5",
    actionBarIconColorCode = "#E0E0E0",
    actionBarTabTextColorCode = "#A6A6A6",
    actionBarDividerColorCode = "#3A3A3A",
    commentBackgroundColorCode = "#262626",
    commentTextColorCode = "#F5F5F5",
    commentQuoteColorCode = "#AED581",
    commentLinkColorCode = "#FFB74D",
    commentReferenceColorCode = "#FF7043",
    commentTeaserHiddenColorCode = "#4A4A4A",
    commentTeaserShownColorCode = "#E0E0E0"
)

/**
 * Cream text on dark coffee browns.
 */
val mocha = ColorThemeEntry(
    name = "Mocha",
    accentColorCode = "#D7A86E",
    backgroundColorCode = "#2B211C",
    componentBackgroundColorCode = "#3A2D26",
    actionableComponentColorCode = "#F2E6DA",
    insightComponentColorCode = "#BFA99A",
    dividerColorCode = "#4D3C33",
    actionBarAccentColorCode = "#D7A86E",
    actionBarBackgroundColorCode = "#241B17",
    actionBarTitleColorCode = "#F2E6DA",
    actionBarIconColorCode = "#E0CBB8",
    actionBarTabTextColorCode = "#BFA99A",
    actionBarDividerColorCode = "#4D3C33",
    commentBackgroundColorCode = "#3A2D26",
    commentTextColorCode = "#F2E6DA",
    commentQuoteColorCode = "#B5C77A",
    commentLinkColorCode = "#E6B980",
    commentReferenceColorCode = "#E88F7A",
    commentTeaserHiddenColorCode = "#5A473D",
    commentTeaserShownColorCode = "#E0CBB8"
)
