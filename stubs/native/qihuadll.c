int qihuadll_placeholder;
