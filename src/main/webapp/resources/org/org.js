// Name pickers of the org pages: an input with data-json="<a *.json endpoint>" and data-target="<id of a hidden input>"
// offers the endpoint's labels for what is typed and puts the id of the chosen one into the hidden input.
document.addEventListener('DOMContentLoaded', function () {
    document.querySelectorAll('input[data-json]').forEach(function (input) {
        var hidden = document.getElementById(input.dataset.target);
        var list = document.createElement('datalist');
        var ids = {};
        list.id = input.dataset.target + '_list';
        input.setAttribute('list', list.id);
        input.after(list);
        input.addEventListener('input', function () {
            hidden.value = ids[input.value] || '';
            var url = input.dataset.json;
            fetch(url + (url.indexOf('?') < 0 ? '?' : '&') + 'term=' + encodeURIComponent(input.value))
                .then(function (response) { return response.json(); })
                .then(function (items) {
                    list.innerHTML = '';
                    items.forEach(function (item) {
                        ids[item.label] = item.id;
                        var option = document.createElement('option');
                        option.value = item.label;
                        list.appendChild(option);
                    });
                    hidden.value = ids[input.value] || '';
                });
        });
    });
});
